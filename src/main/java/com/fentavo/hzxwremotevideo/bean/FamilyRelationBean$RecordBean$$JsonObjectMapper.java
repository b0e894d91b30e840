package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes FamilyRelationBean.RecordBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class FamilyRelationBean$RecordBean$$JsonObjectMapper extends JsonMapper<FamilyRelationBean.RecordBean> {

  @Override
  public FamilyRelationBean.RecordBean parse(JsonParser jsonParser) throws IOException {
    FamilyRelationBean.RecordBean instance = new FamilyRelationBean.RecordBean();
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
  public void parseField(FamilyRelationBean.RecordBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("relation".equals(fieldName)) {
      instance.setRelation(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(FamilyRelationBean.RecordBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getRelation() != null) { jsonGenerator.writeStringField("relation", object.getRelation()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
