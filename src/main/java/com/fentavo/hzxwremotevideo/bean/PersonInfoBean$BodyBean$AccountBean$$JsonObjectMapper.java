package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes PersonInfoBean.BodyBean.AccountBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class PersonInfoBean$BodyBean$AccountBean$$JsonObjectMapper extends JsonMapper<PersonInfoBean.BodyBean.AccountBean> {

  @Override
  public PersonInfoBean.BodyBean.AccountBean parse(JsonParser jsonParser) throws IOException {
    PersonInfoBean.BodyBean.AccountBean instance = new PersonInfoBean.BodyBean.AccountBean();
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
  public void parseField(PersonInfoBean.BodyBean.AccountBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("tel".equals(fieldName)) {
      instance.setTel(jsonParser.getValueAsString(null));
    } else if ("password".equals(fieldName)) {
      instance.setPassword(jsonParser.getValueAsString(null));
    } else if ("familyName".equals(fieldName)) {
      instance.setFamilyName(jsonParser.getValueAsString(null));
    } else if ("personPhoto".equals(fieldName)) {
      instance.setPersonPhoto(jsonParser.getValueAsString(null));
    } else if ("loginIp".equals(fieldName)) {
      instance.setLoginIp(jsonParser.getValueAsString(null));
    } else if ("idCard".equals(fieldName)) {
      instance.setIdCard(jsonParser.getValueAsString(null));
    } else if ("aviliable".equals(fieldName)) {
      instance.setAviliable(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(PersonInfoBean.BodyBean.AccountBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getId() != null) { jsonGenerator.writeStringField("id", object.getId()); }
    if (object.getTel() != null) { jsonGenerator.writeStringField("tel", object.getTel()); }
    if (object.getPassword() != null) { jsonGenerator.writeStringField("password", object.getPassword()); }
    if (object.getFamilyName() != null) { jsonGenerator.writeStringField("familyName", object.getFamilyName()); }
    if (object.getPersonPhoto() != null) { jsonGenerator.writeStringField("personPhoto", object.getPersonPhoto()); }
    if (object.getLoginIp() != null) { jsonGenerator.writeStringField("loginIp", object.getLoginIp()); }
    if (object.getIdCard() != null) { jsonGenerator.writeStringField("idCard", object.getIdCard()); }
    jsonGenerator.writeNumberField("aviliable", object.getAviliable());
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
