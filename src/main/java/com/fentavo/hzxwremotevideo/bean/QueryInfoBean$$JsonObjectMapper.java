package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes QueryInfoBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class QueryInfoBean$$JsonObjectMapper extends JsonMapper<QueryInfoBean> {
  private static final JsonMapper<QueryInfoBean.RecordBean> QUERYINFOBEAN_RECORDBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(QueryInfoBean.RecordBean.class);

  @Override
  public QueryInfoBean parse(JsonParser jsonParser) throws IOException {
    QueryInfoBean instance = new QueryInfoBean();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(QueryInfoBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("record".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<QueryInfoBean.RecordBean> collection = new ArrayList<QueryInfoBean.RecordBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(QUERYINFOBEAN_RECORDBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setRecord(collection);
      } else {
        instance.setRecord(null);
      }
    }
  }

  @Override
  public void serialize(QueryInfoBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getRecord() != null) {
      jsonGenerator.writeArrayFieldStart("record");
      for (QueryInfoBean.RecordBean element : object.getRecord()) {
        if (element != null) { QUERYINFOBEAN_RECORDBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
