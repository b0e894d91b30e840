package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes GetFamilyIsEnter as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class GetFamilyIsEnter$$JsonObjectMapper extends JsonMapper<GetFamilyIsEnter> {

  @Override
  public GetFamilyIsEnter parse(JsonParser jsonParser) throws IOException {
    GetFamilyIsEnter instance = new GetFamilyIsEnter();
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
  public void parseField(GetFamilyIsEnter instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jsonParser.getValueAsString(null));
    } else if ("flag".equals(fieldName)) {
      instance.setFlag(jsonParser.getValueAsInt());
    } else if ("tempNo".equals(fieldName)) {
      instance.setTempNo(jsonParser.getValueAsString(null));
    } else if ("zfIp".equals(fieldName)) {
      instance.setZfIp(jsonParser.getValueAsString(null));
    } else if ("roomId".equals(fieldName)) {
      instance.setRoomId(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(GetFamilyIsEnter object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getMsg() != null) { jsonGenerator.writeStringField("msg", object.getMsg()); }
    jsonGenerator.writeNumberField("flag", object.getFlag());
    if (object.getTempNo() != null) { jsonGenerator.writeStringField("tempNo", object.getTempNo()); }
    if (object.getZfIp() != null) { jsonGenerator.writeStringField("zfIp", object.getZfIp()); }
    jsonGenerator.writeNumberField("roomId", object.getRoomId());
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
