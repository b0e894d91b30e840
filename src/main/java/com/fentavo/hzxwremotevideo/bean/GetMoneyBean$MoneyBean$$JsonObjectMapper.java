package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes GetMoneyBean.MoneyBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class GetMoneyBean$MoneyBean$$JsonObjectMapper extends JsonMapper<GetMoneyBean.MoneyBean> {

  @Override
  public GetMoneyBean.MoneyBean parse(JsonParser jsonParser) throws IOException {
    GetMoneyBean.MoneyBean instance = new GetMoneyBean.MoneyBean();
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
  public void parseField(GetMoneyBean.MoneyBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("money".equals(fieldName)) {
      instance.setMoney(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GetMoneyBean.MoneyBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getMoney() != null) { jsonGenerator.writeStringField("money", object.getMoney()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
