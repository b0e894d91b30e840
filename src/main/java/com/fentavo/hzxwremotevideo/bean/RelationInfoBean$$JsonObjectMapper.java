package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes RelationInfoBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class RelationInfoBean$$JsonObjectMapper extends JsonMapper<RelationInfoBean> {

  @Override
  public RelationInfoBean parse(JsonParser jsonParser) throws IOException {
    RelationInfoBean instance = new RelationInfoBean();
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
  public void parseField(RelationInfoBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("idcard".equals(fieldName)) {
      instance.setIdcard(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(RelationInfoBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getId() != null) { jsonGenerator.writeStringField("id", object.getId()); }
    if (object.getName() != null) { jsonGenerator.writeStringField("name", object.getName()); }
    if (object.getIdcard() != null) { jsonGenerator.writeStringField("idcard", object.getIdcard()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
