package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes PayInfoBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class PayInfoBean$$JsonObjectMapper extends JsonMapper<PayInfoBean> {

  @Override
  public PayInfoBean parse(JsonParser jsonParser) throws IOException {
    PayInfoBean instance = new PayInfoBean();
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
  public void parseField(PayInfoBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("orderString".equals(fieldName)) {
      instance.setOrderString(jsonParser.getValueAsString(null));
    } else if ("orderNumber".equals(fieldName)) {
      instance.setOrderNumber(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(PayInfoBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getOrderString() != null) { jsonGenerator.writeStringField("orderString", object.getOrderString()); }
    if (object.getOrderNumber() != null) { jsonGenerator.writeStringField("orderNumber", object.getOrderNumber()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
