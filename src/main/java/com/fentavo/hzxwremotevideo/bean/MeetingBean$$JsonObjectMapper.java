/*
 * Logan Square mapper that turns one JSON object into a MeetingBean and writes one back. parse
 * checks the opening token, then loops over the keys and hands each value to parseField, which
 * matches the key exactly and calls the matching setter. serialize writes the same keys back,
 * leaving out null strings. Both methods work on the current position of a shared Jackson parser
 * or generator, so callers must not move it in between.
 */
package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MeetingBean$$JsonObjectMapper extends JsonMapper<MeetingBean> {

  @Override
  public MeetingBean parse(JsonParser jsonParser) throws IOException {
    // The instance is created before the input is checked, but it is discarded when the input is
    // not an object.
    MeetingBean instance = new MeetingBean();
    // A new parser has no current token yet, so it is advanced once to reach the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object input, such as a JSON null or an array, is skipped as a whole and yields null
    // rather than a bean.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The loop leaves the parser on the closing brace, so the caller continues right after this
    // object.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key to its value, which parseField then reads.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField reads only scalars, so a nested object or array, or the value of an unknown
      // key, is skipped here to keep the loop aligned on the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MeetingBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("JS".equals(fieldName)) {
      instance.setJS(jsonParser.getValueAsString(null));
    } else if ("ZF".equals(fieldName)) {
      instance.setZF(jsonParser.getValueAsString(null));
    } else if ("applytime".equals(fieldName)) {
      instance.setApplytime(jsonParser.getValueAsLong());
    } else if ("certno".equals(fieldName)) {
      instance.setCertno(jsonParser.getValueAsString(null));
    } else if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.getValueAsString(null));
    } else if ("endTimelong".equals(fieldName)) {
      instance.setEndTimelong(jsonParser.getValueAsLong());
    } else if ("endtime".equals(fieldName)) {
      instance.setEndtime(jsonParser.getValueAsLong());
    } else if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("familyname".equals(fieldName)) {
      instance.setFamilyname(jsonParser.getValueAsString(null));
    } else if ("ip".equals(fieldName)) {
      instance.setIp(jsonParser.getValueAsString(null));
    } else if ("isSuccess".equals(fieldName)) {
      instance.setIsSuccess(jsonParser.getValueAsBoolean());
    } else if ("meetInfoId".equals(fieldName)) {
      instance.setMeetInfoId(jsonParser.getValueAsString(null));
    } else if ("meetno".equals(fieldName)) {
      instance.setMeetno(jsonParser.getValueAsString(null));
    } else if ("starttime".equals(fieldName)) {
      instance.setStarttime(jsonParser.getValueAsLong());
    } else if ("timelong".equals(fieldName)) {
      // timelong is read as an int, unlike the other time values, which are read as longs.
      instance.setTimelong(jsonParser.getValueAsInt());
    } else if ("username".equals(fieldName)) {
      instance.setUsername(jsonParser.getValueAsString(null));
    } else if ("userno".equals(fieldName)) {
      instance.setUserno(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(MeetingBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    // A null string is left out entirely rather than written as a JSON null.
    if (object.getJS() != null) { jsonGenerator.writeStringField("JS", object.getJS()); }
    if (object.getZF() != null) { jsonGenerator.writeStringField("ZF", object.getZF()); }
    // Primitive fields are always written, so a bean that was parsed from JSON without this key is
    // written back with 0.
    jsonGenerator.writeNumberField("applytime", object.getApplytime());
    if (object.getCertno() != null) { jsonGenerator.writeStringField("certno", object.getCertno()); }
    if (object.getCode() != null) { jsonGenerator.writeStringField("code", object.getCode()); }
    jsonGenerator.writeNumberField("endTimelong", object.getEndTimelong());
    jsonGenerator.writeNumberField("endtime", object.getEndtime());
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getFamilyname() != null) { jsonGenerator.writeStringField("familyname", object.getFamilyname()); }
    if (object.getIp() != null) { jsonGenerator.writeStringField("ip", object.getIp()); }
    // Reads through isSuccess(), while parse writes through setIsSuccess; both use the same field.
    jsonGenerator.writeBooleanField("isSuccess", object.isSuccess());
    if (object.getMeetInfoId() != null) { jsonGenerator.writeStringField("meetInfoId", object.getMeetInfoId()); }
    if (object.getMeetno() != null) { jsonGenerator.writeStringField("meetno", object.getMeetno()); }
    jsonGenerator.writeNumberField("starttime", object.getStarttime());
    jsonGenerator.writeNumberField("timelong", object.getTimelong());
    if (object.getUsername() != null) { jsonGenerator.writeStringField("username", object.getUsername()); }
    if (object.getUserno() != null) { jsonGenerator.writeStringField("userno", object.getUserno()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
