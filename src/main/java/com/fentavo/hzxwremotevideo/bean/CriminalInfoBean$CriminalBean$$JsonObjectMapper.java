package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes CriminalInfoBean.CriminalBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class CriminalInfoBean$CriminalBean$$JsonObjectMapper extends JsonMapper<CriminalInfoBean.CriminalBean> {
  private static final JsonMapper<CriminalInfoBean.CriminalBean.OwnArea2Bean> CRIMINALINFOBEAN_CRIMINALBEAN_OWNAREA2BEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(CriminalInfoBean.CriminalBean.OwnArea2Bean.class);
  private static final JsonMapper<CriminalInfoBean.CriminalBean.TremoteLevelsetBean> CRIMINALINFOBEAN_CRIMINALBEAN_TREMOTELEVELSETBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(CriminalInfoBean.CriminalBean.TremoteLevelsetBean.class);

  @Override
  public CriminalInfoBean.CriminalBean parse(JsonParser jsonParser) throws IOException {
    CriminalInfoBean.CriminalBean instance = new CriminalInfoBean.CriminalBean();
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
  public void parseField(CriminalInfoBean.CriminalBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("userno".equals(fieldName)) {
      instance.setUserno(jsonParser.getValueAsString(null));
    } else if ("username".equals(fieldName)) {
      instance.setUsername(jsonParser.getValueAsString(null));
    } else if ("meetcount".equals(fieldName)) {
      instance.setMeetcount(jsonParser.getValueAsString(null));
    } else if ("prisonterm".equals(fieldName)) {
      instance.setPrisonterm(jsonParser.getValueAsString(null));
    } else if ("cause".equals(fieldName)) {
      instance.setCause(jsonParser.getValueAsString(null));
    } else if ("ownArea2".equals(fieldName)) {
      instance.setOwnArea2(CRIMINALINFOBEAN_CRIMINALBEAN_OWNAREA2BEAN__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("tremoteLevelset".equals(fieldName)) {
      instance.setTremoteLevelset(CRIMINALINFOBEAN_CRIMINALBEAN_TREMOTELEVELSETBEAN__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("balance".equals(fieldName)) {
      instance.setBalance(jsonParser.getValueAsDouble());
    } else if ("minMoney".equals(fieldName)) {
      instance.setMinMoney(jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(CriminalInfoBean.CriminalBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getId() != null) { jsonGenerator.writeStringField("id", object.getId()); }
    if (object.getUserno() != null) { jsonGenerator.writeStringField("userno", object.getUserno()); }
    if (object.getUsername() != null) { jsonGenerator.writeStringField("username", object.getUsername()); }
    if (object.getMeetcount() != null) { jsonGenerator.writeStringField("meetcount", object.getMeetcount()); }
    if (object.getPrisonterm() != null) { jsonGenerator.writeStringField("prisonterm", object.getPrisonterm()); }
    if (object.getCause() != null) { jsonGenerator.writeStringField("cause", object.getCause()); }
    if (object.getOwnArea2() != null) {
      jsonGenerator.writeFieldName("ownArea2");
      CRIMINALINFOBEAN_CRIMINALBEAN_OWNAREA2BEAN__JSONOBJECTMAPPER.serialize(object.getOwnArea2(), jsonGenerator, true);
    }
    if (object.getTremoteLevelset() != null) {
      jsonGenerator.writeFieldName("tremoteLevelset");
      CRIMINALINFOBEAN_CRIMINALBEAN_TREMOTELEVELSETBEAN__JSONOBJECTMAPPER.serialize(object.getTremoteLevelset(), jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("balance", object.getBalance());
    jsonGenerator.writeNumberField("minMoney", object.getMinMoney());
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
