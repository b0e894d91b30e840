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
 * Reads and writes SearchCriInfoBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class SearchCriInfoBean$$JsonObjectMapper extends JsonMapper<SearchCriInfoBean> {
  private static final JsonMapper<SearchCriInfoBean.RecordBean> SEARCHCRIINFOBEAN_RECORDBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchCriInfoBean.RecordBean.class);

  @Override
  public SearchCriInfoBean parse(JsonParser jsonParser) throws IOException {
    SearchCriInfoBean instance = new SearchCriInfoBean();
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
  public void parseField(SearchCriInfoBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jsonParser.getValueAsString(null));
    } else if ("record".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<SearchCriInfoBean.RecordBean> collection = new ArrayList<SearchCriInfoBean.RecordBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(SEARCHCRIINFOBEAN_RECORDBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setRecord(collection);
      } else {
        instance.setRecord(null);
      }
    }
  }

  @Override
  public void serialize(SearchCriInfoBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getMsg() != null) { jsonGenerator.writeStringField("msg", object.getMsg()); }
    if (object.getRecord() != null) {
      jsonGenerator.writeArrayFieldStart("record");
      for (SearchCriInfoBean.RecordBean element : object.getRecord()) {
        if (element != null) { SEARCHCRIINFOBEAN_RECORDBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
