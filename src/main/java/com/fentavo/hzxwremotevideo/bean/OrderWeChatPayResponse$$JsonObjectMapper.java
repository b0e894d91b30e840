package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes OrderWeChatPayResponse as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class OrderWeChatPayResponse$$JsonObjectMapper extends JsonMapper<OrderWeChatPayResponse> {

  @Override
  public OrderWeChatPayResponse parse(JsonParser jsonParser) throws IOException {
    OrderWeChatPayResponse instance = new OrderWeChatPayResponse();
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
  public void parseField(OrderWeChatPayResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("partnerId".equals(fieldName)) {
      instance.setPartnerId(jsonParser.getValueAsString(null));
    } else if ("prePayId".equals(fieldName)) {
      instance.setPrePayId(jsonParser.getValueAsString(null));
    } else if ("pack".equals(fieldName)) {
      instance.setPack(jsonParser.getValueAsString(null));
    } else if ("nonceStr".equals(fieldName)) {
      instance.setNonceStr(jsonParser.getValueAsString(null));
    } else if ("timeStamp".equals(fieldName)) {
      instance.setTimeStamp(jsonParser.getValueAsString(null));
    } else if ("sign".equals(fieldName)) {
      instance.setSign(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(OrderWeChatPayResponse object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getPartnerId() != null) { jsonGenerator.writeStringField("partnerId", object.getPartnerId()); }
    if (object.getPrePayId() != null) { jsonGenerator.writeStringField("prePayId", object.getPrePayId()); }
    if (object.getPack() != null) { jsonGenerator.writeStringField("pack", object.getPack()); }
    if (object.getNonceStr() != null) { jsonGenerator.writeStringField("nonceStr", object.getNonceStr()); }
    if (object.getTimeStamp() != null) { jsonGenerator.writeStringField("timeStamp", object.getTimeStamp()); }
    if (object.getSign() != null) { jsonGenerator.writeStringField("sign", object.getSign()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
