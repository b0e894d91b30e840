package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes PersonInfoBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class PersonInfoBean$$JsonObjectMapper extends JsonMapper<PersonInfoBean> {
  private static final JsonMapper<PersonInfoBean.BodyBean> PERSONINFOBEAN_BODYBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(PersonInfoBean.BodyBean.class);

  @Override
  public PersonInfoBean parse(JsonParser jsonParser) throws IOException {
    PersonInfoBean instance = new PersonInfoBean();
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
  public void parseField(PersonInfoBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("isSuccess".equals(fieldName)) {
      instance.setIsSuccess(jsonParser.getValueAsBoolean());
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jsonParser.getValueAsString(null));
    } else if ("body".equals(fieldName)) {
      instance.setBody(PERSONINFOBEAN_BODYBEAN__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(PersonInfoBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    jsonGenerator.writeBooleanField("isSuccess", object.isSuccess());
    if (object.getMsg() != null) { jsonGenerator.writeStringField("msg", object.getMsg()); }
    if (object.getBody() != null) {
      jsonGenerator.writeFieldName("body");
      PERSONINFOBEAN_BODYBEAN__JSONOBJECTMAPPER.serialize(object.getBody(), jsonGenerator, true);
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
