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
 * Reads and writes TimeLongBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class TimeLongBean$$JsonObjectMapper extends JsonMapper<TimeLongBean> {
  private static final JsonMapper<TimeLongBean.RecordBean> TIMELONGBEAN_RECORDBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(TimeLongBean.RecordBean.class);

  @Override
  public TimeLongBean parse(JsonParser jsonParser) throws IOException {
    TimeLongBean instance = new TimeLongBean();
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
  public void parseField(TimeLongBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("record".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<TimeLongBean.RecordBean> collection = new ArrayList<TimeLongBean.RecordBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(TIMELONGBEAN_RECORDBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setRecord(collection);
      } else {
        instance.setRecord(null);
      }
    }
  }

  @Override
  public void serialize(TimeLongBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getRecord() != null) {
      jsonGenerator.writeArrayFieldStart("record");
      for (TimeLongBean.RecordBean element : object.getRecord()) {
        if (element != null) { TIMELONGBEAN_RECORDBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
