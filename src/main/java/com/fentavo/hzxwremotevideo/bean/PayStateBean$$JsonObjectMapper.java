/*
 * Logan Square mapper between one JSON object and a PayStateBean. parse reads the object and
 * dispatches each key to parseField; serialize writes the three fields back.
 */
package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PayStateBean$$JsonObjectMapper extends JsonMapper<PayStateBean> {

  @Override
  public PayStateBean parse(JsonParser jsonParser) throws IOException {
    PayStateBean instance = new PayStateBean();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Unknown keys fall through parseField, and their values, including nested ones, are skipped
    // so the loop stays on key boundaries.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PayStateBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A number or a numeric string becomes a double, and anything else gives 0.0.
    if ("Total_money".equals(fieldName)) {
      instance.setTotal_money(jsonParser.getValueAsDouble());
    } else if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("isSuccess".equals(fieldName)) {
      instance.setIsSuccess(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(PayStateBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    // The money value and the flag are always written; errorCode is left out when it is null.
    jsonGenerator.writeNumberField("Total_money", object.getTotal_money());
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    jsonGenerator.writeBooleanField("isSuccess", object.isIsSuccess());
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
