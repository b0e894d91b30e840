package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes BindingCriListBean.RecordBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class BindingCriListBean$RecordBean$$JsonObjectMapper extends JsonMapper<BindingCriListBean.RecordBean> {

  @Override
  public BindingCriListBean.RecordBean parse(JsonParser jsonParser) throws IOException {
    BindingCriListBean.RecordBean instance = new BindingCriListBean.RecordBean();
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
  public void parseField(BindingCriListBean.RecordBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("username".equals(fieldName)) {
      instance.setUsername(jsonParser.getValueAsString(null));
    } else if ("userno".equals(fieldName)) {
      instance.setUserno(jsonParser.getValueAsString(null));
    } else if ("balance".equals(fieldName)) {
      instance.setBalance(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(BindingCriListBean.RecordBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getUsername() != null) { jsonGenerator.writeStringField("username", object.getUsername()); }
    if (object.getUserno() != null) { jsonGenerator.writeStringField("userno", object.getUserno()); }
    if (object.getBalance() != null) { jsonGenerator.writeStringField("balance", object.getBalance()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
