package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes CriminalInfoBean.FamiliesBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class CriminalInfoBean$FamiliesBean$$JsonObjectMapper extends JsonMapper<CriminalInfoBean.FamiliesBean> {

  @Override
  public CriminalInfoBean.FamiliesBean parse(JsonParser jsonParser) throws IOException {
    CriminalInfoBean.FamiliesBean instance = new CriminalInfoBean.FamiliesBean();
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
  public void parseField(CriminalInfoBean.FamiliesBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("familyname".equals(fieldName)) {
      instance.setFamilyname(jsonParser.getValueAsString(null));
    } else if ("relation".equals(fieldName)) {
      instance.setRelation(jsonParser.getValueAsString(null));
    } else if ("telephone".equals(fieldName)) {
      instance.setTelephone(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CriminalInfoBean.FamiliesBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getId() != null) { jsonGenerator.writeStringField("id", object.getId()); }
    if (object.getFamilyname() != null) { jsonGenerator.writeStringField("familyname", object.getFamilyname()); }
    if (object.getRelation() != null) { jsonGenerator.writeStringField("relation", object.getRelation()); }
    if (object.getTelephone() != null) { jsonGenerator.writeStringField("telephone", object.getTelephone()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
