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
 * Reads and writes CriminalInfoBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class CriminalInfoBean$$JsonObjectMapper extends JsonMapper<CriminalInfoBean> {
  private static final JsonMapper<CriminalInfoBean.CriminalBean> CRIMINALINFOBEAN_CRIMINALBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(CriminalInfoBean.CriminalBean.class);
  private static final JsonMapper<CriminalInfoBean.FamiliesBean> CRIMINALINFOBEAN_FAMILIESBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(CriminalInfoBean.FamiliesBean.class);

  @Override
  public CriminalInfoBean parse(JsonParser jsonParser) throws IOException {
    CriminalInfoBean instance = new CriminalInfoBean();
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
  public void parseField(CriminalInfoBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("isSuccess".equals(fieldName)) {
      instance.setIsSuccess(jsonParser.getValueAsBoolean());
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jsonParser.getValueAsString(null));
    } else if ("token".equals(fieldName)) {
      instance.setToken(jsonParser.getValueAsString(null));
    } else if ("userId".equals(fieldName)) {
      instance.setUserId(jsonParser.getValueAsString(null));
    } else if ("criminal".equals(fieldName)) {
      instance.setCriminal(CRIMINALINFOBEAN_CRIMINALBEAN__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("families".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<CriminalInfoBean.FamiliesBean> collection = new ArrayList<CriminalInfoBean.FamiliesBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(CRIMINALINFOBEAN_FAMILIESBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setFamilies(collection);
      } else {
        instance.setFamilies(null);
      }
    }
  }

  @Override
  public void serialize(CriminalInfoBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    jsonGenerator.writeBooleanField("isSuccess", object.isSuccess());
    if (object.getMsg() != null) { jsonGenerator.writeStringField("msg", object.getMsg()); }
    if (object.getToken() != null) { jsonGenerator.writeStringField("token", object.getToken()); }
    if (object.getUserId() != null) { jsonGenerator.writeStringField("userId", object.getUserId()); }
    if (object.getCriminal() != null) {
      jsonGenerator.writeFieldName("criminal");
      CRIMINALINFOBEAN_CRIMINALBEAN__JSONOBJECTMAPPER.serialize(object.getCriminal(), jsonGenerator, true);
    }
    if (object.getFamilies() != null) {
      jsonGenerator.writeArrayFieldStart("families");
      for (CriminalInfoBean.FamiliesBean element : object.getFamilies()) {
        if (element != null) { CRIMINALINFOBEAN_FAMILIESBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
