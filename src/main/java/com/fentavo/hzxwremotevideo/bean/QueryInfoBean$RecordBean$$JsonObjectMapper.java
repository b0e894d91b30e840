package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes QueryInfoBean.RecordBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class QueryInfoBean$RecordBean$$JsonObjectMapper extends JsonMapper<QueryInfoBean.RecordBean> {

  @Override
  public QueryInfoBean.RecordBean parse(JsonParser jsonParser) throws IOException {
    QueryInfoBean.RecordBean instance = new QueryInfoBean.RecordBean();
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
  public void parseField(QueryInfoBean.RecordBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("meetID".equals(fieldName)) {
      instance.setMeetID(jsonParser.getValueAsString(null));
    } else if ("meetFamilyID".equals(fieldName)) {
      instance.setMeetFamilyID(jsonParser.getValueAsString(null));
    } else if ("familyName".equals(fieldName)) {
      instance.setFamilyName(jsonParser.getValueAsString(null));
    } else if ("userName".equals(fieldName)) {
      instance.setUserName(jsonParser.getValueAsString(null));
    } else if ("state".equals(fieldName)) {
      instance.setState(jsonParser.getValueAsInt());
    } else if ("applyTime".equals(fieldName)) {
      instance.setApplyTime(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(QueryInfoBean.RecordBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getMeetID() != null) { jsonGenerator.writeStringField("meetID", object.getMeetID()); }
    if (object.getMeetFamilyID() != null) { jsonGenerator.writeStringField("meetFamilyID", object.getMeetFamilyID()); }
    if (object.getFamilyName() != null) { jsonGenerator.writeStringField("familyName", object.getFamilyName()); }
    if (object.getUserName() != null) { jsonGenerator.writeStringField("userName", object.getUserName()); }
    jsonGenerator.writeNumberField("state", object.getState());
    if (object.getApplyTime() != null) { jsonGenerator.writeStringField("applyTime", object.getApplyTime()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
