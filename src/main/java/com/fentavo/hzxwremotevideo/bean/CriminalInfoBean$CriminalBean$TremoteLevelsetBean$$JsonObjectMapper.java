package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes CriminalInfoBean.CriminalBean.TremoteLevelsetBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class CriminalInfoBean$CriminalBean$TremoteLevelsetBean$$JsonObjectMapper extends JsonMapper<CriminalInfoBean.CriminalBean.TremoteLevelsetBean> {

  @Override
  public CriminalInfoBean.CriminalBean.TremoteLevelsetBean parse(JsonParser jsonParser) throws IOException {
    CriminalInfoBean.CriminalBean.TremoteLevelsetBean instance = new CriminalInfoBean.CriminalBean.TremoteLevelsetBean();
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
  public void parseField(CriminalInfoBean.CriminalBean.TremoteLevelsetBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("levelname".equals(fieldName)) {
      instance.setLevelname(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CriminalInfoBean.CriminalBean.TremoteLevelsetBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getLevelname() != null) { jsonGenerator.writeStringField("levelname", object.getLevelname()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
