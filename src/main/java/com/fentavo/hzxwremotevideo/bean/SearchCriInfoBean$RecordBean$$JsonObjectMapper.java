package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes SearchCriInfoBean.RecordBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class SearchCriInfoBean$RecordBean$$JsonObjectMapper extends JsonMapper<SearchCriInfoBean.RecordBean> {
  private static final JsonMapper<SearchCriInfoBean.RecordBean.OwnArea2Bean> SEARCHCRIINFOBEAN_RECORDBEAN_OWNAREA2BEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchCriInfoBean.RecordBean.OwnArea2Bean.class);

  @Override
  public SearchCriInfoBean.RecordBean parse(JsonParser jsonParser) throws IOException {
    SearchCriInfoBean.RecordBean instance = new SearchCriInfoBean.RecordBean();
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
  public void parseField(SearchCriInfoBean.RecordBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("userno".equals(fieldName)) {
      instance.setUserno(jsonParser.getValueAsString(null));
    } else if ("username".equals(fieldName)) {
      instance.setUsername(jsonParser.getValueAsString(null));
    } else if ("birthday".equals(fieldName)) {
      instance.setBirthday(jsonParser.getValueAsString(null));
    } else if ("ownArea2".equals(fieldName)) {
      instance.setOwnArea2(SEARCHCRIINFOBEAN_RECORDBEAN_OWNAREA2BEAN__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(SearchCriInfoBean.RecordBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getUserno() != null) { jsonGenerator.writeStringField("userno", object.getUserno()); }
    if (object.getUsername() != null) { jsonGenerator.writeStringField("username", object.getUsername()); }
    if (object.getBirthday() != null) { jsonGenerator.writeStringField("birthday", object.getBirthday()); }
    if (object.getOwnArea2() != null) {
      jsonGenerator.writeFieldName("ownArea2");
      SEARCHCRIINFOBEAN_RECORDBEAN_OWNAREA2BEAN__JSONOBJECTMAPPER.serialize(object.getOwnArea2(), jsonGenerator, true);
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
