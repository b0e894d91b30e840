package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes TimeLongBean.RecordBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class TimeLongBean$RecordBean$$JsonObjectMapper extends JsonMapper<TimeLongBean.RecordBean> {

  @Override
  public TimeLongBean.RecordBean parse(JsonParser jsonParser) throws IOException {
    TimeLongBean.RecordBean instance = new TimeLongBean.RecordBean();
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
  public void parseField(TimeLongBean.RecordBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("time".equals(fieldName)) {
      instance.setTime(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(TimeLongBean.RecordBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getTime() != null) { jsonGenerator.writeStringField("time", object.getTime()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
