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
 * Reads and writes RelationListBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class RelationListBean$$JsonObjectMapper extends JsonMapper<RelationListBean> {
  private static final JsonMapper<RelationInfoBean> RELATIONINFOBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(RelationInfoBean.class);

  @Override
  public RelationListBean parse(JsonParser jsonParser) throws IOException {
    RelationListBean instance = new RelationListBean();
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
  public void parseField(RelationListBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("isSuccess".equals(fieldName)) {
      instance.setIsSuccess(jsonParser.getValueAsBoolean());
    } else if ("record".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<RelationInfoBean> collection = new ArrayList<RelationInfoBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(RELATIONINFOBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setRecord(collection);
      } else {
        instance.setRecord(null);
      }
    }
  }

  @Override
  public void serialize(RelationListBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    jsonGenerator.writeBooleanField("isSuccess", object.isSuccess());
    if (object.getRecord() != null) {
      jsonGenerator.writeArrayFieldStart("record");
      for (RelationInfoBean element : object.getRecord()) {
        if (element != null) { RELATIONINFOBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
