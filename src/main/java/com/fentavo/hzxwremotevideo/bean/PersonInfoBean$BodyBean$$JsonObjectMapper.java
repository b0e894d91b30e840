package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes PersonInfoBean.BodyBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class PersonInfoBean$BodyBean$$JsonObjectMapper extends JsonMapper<PersonInfoBean.BodyBean> {
  private static final JsonMapper<PersonInfoBean.BodyBean.AccountBean> PERSONINFOBEAN_BODYBEAN_ACCOUNTBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(PersonInfoBean.BodyBean.AccountBean.class);

  @Override
  public PersonInfoBean.BodyBean parse(JsonParser jsonParser) throws IOException {
    PersonInfoBean.BodyBean instance = new PersonInfoBean.BodyBean();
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
  public void parseField(PersonInfoBean.BodyBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("token".equals(fieldName)) {
      instance.setToken(jsonParser.getValueAsString(null));
    } else if ("account".equals(fieldName)) {
      instance.setAccount(PERSONINFOBEAN_BODYBEAN_ACCOUNTBEAN__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(PersonInfoBean.BodyBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getToken() != null) { jsonGenerator.writeStringField("token", object.getToken()); }
    if (object.getAccount() != null) {
      jsonGenerator.writeFieldName("account");
      PERSONINFOBEAN_BODYBEAN_ACCOUNTBEAN__JSONOBJECTMAPPER.serialize(object.getAccount(), jsonGenerator, true);
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
