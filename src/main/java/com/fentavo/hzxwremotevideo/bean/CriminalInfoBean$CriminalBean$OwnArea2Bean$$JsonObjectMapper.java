package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes CriminalInfoBean.CriminalBean.OwnArea2Bean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class CriminalInfoBean$CriminalBean$OwnArea2Bean$$JsonObjectMapper extends JsonMapper<CriminalInfoBean.CriminalBean.OwnArea2Bean> {

  @Override
  public CriminalInfoBean.CriminalBean.OwnArea2Bean parse(JsonParser jsonParser) throws IOException {
    CriminalInfoBean.CriminalBean.OwnArea2Bean instance = new CriminalInfoBean.CriminalBean.OwnArea2Bean();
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
  public void parseField(CriminalInfoBean.CriminalBean.OwnArea2Bean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CriminalInfoBean.CriminalBean.OwnArea2Bean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getName() != null) { jsonGenerator.writeStringField("name", object.getName()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
