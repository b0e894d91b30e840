package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes CreateRoomInfoBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class CreateRoomInfoBean$$JsonObjectMapper extends JsonMapper<CreateRoomInfoBean> {

  @Override
  public CreateRoomInfoBean parse(JsonParser jsonParser) throws IOException {
    CreateRoomInfoBean instance = new CreateRoomInfoBean();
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
  public void parseField(CreateRoomInfoBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.getValueAsString(null));
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jsonParser.getValueAsString(null));
    } else if ("zf".equals(fieldName)) {
      instance.setZf(jsonParser.getValueAsString(null));
    } else if ("zfIp".equals(fieldName)) {
      instance.setZfIp(jsonParser.getValueAsString(null));
    } else if ("roomId".equals(fieldName)) {
      instance.setRoomId(jsonParser.getValueAsInt());
    } else if ("meetId".equals(fieldName)) {
      instance.setMeetId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CreateRoomInfoBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getCode() != null) { jsonGenerator.writeStringField("code", object.getCode()); }
    if (object.getMsg() != null) { jsonGenerator.writeStringField("msg", object.getMsg()); }
    if (object.getZf() != null) { jsonGenerator.writeStringField("zf", object.getZf()); }
    if (object.getZfIp() != null) { jsonGenerator.writeStringField("zfIp", object.getZfIp()); }
    jsonGenerator.writeNumberField("roomId", object.getRoomId());
    if (object.getMeetId() != null) { jsonGenerator.writeStringField("meetId", object.getMeetId()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
