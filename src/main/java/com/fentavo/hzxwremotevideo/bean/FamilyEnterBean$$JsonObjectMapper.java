package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes FamilyEnterBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class FamilyEnterBean$$JsonObjectMapper extends JsonMapper<FamilyEnterBean> {

  @Override
  public FamilyEnterBean parse(JsonParser jsonParser) throws IOException {
    FamilyEnterBean instance = new FamilyEnterBean();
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
  public void parseField(FamilyEnterBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jsonParser.getValueAsString(null));
    } else if ("flag".equals(fieldName)) {
      instance.setFlag(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(FamilyEnterBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getMsg() != null) { jsonGenerator.writeStringField("msg", object.getMsg()); }
    jsonGenerator.writeNumberField("flag", object.getFlag());
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
