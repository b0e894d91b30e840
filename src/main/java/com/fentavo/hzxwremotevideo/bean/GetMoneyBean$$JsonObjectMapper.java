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
 * Reads and writes GetMoneyBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class GetMoneyBean$$JsonObjectMapper extends JsonMapper<GetMoneyBean> {
  private static final JsonMapper<GetMoneyBean.MoneyBean> GETMONEYBEAN_MONEYBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(GetMoneyBean.MoneyBean.class);

  @Override
  public GetMoneyBean parse(JsonParser jsonParser) throws IOException {
    GetMoneyBean instance = new GetMoneyBean();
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
  public void parseField(GetMoneyBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("money".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<GetMoneyBean.MoneyBean> collection = new ArrayList<GetMoneyBean.MoneyBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(GETMONEYBEAN_MONEYBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setMoney(collection);
      } else {
        instance.setMoney(null);
      }
    }
  }

  @Override
  public void serialize(GetMoneyBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getMoney() != null) {
      jsonGenerator.writeArrayFieldStart("money");
      for (GetMoneyBean.MoneyBean element : object.getMoney()) {
        if (element != null) { GETMONEYBEAN_MONEYBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
