package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes NoticeListBean.BodyBean.ListBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class NoticeListBean$BodyBean$ListBean$$JsonObjectMapper extends JsonMapper<NoticeListBean.BodyBean.ListBean> {

  @Override
  public NoticeListBean.BodyBean.ListBean parse(JsonParser jsonParser) throws IOException {
    NoticeListBean.BodyBean.ListBean instance = new NoticeListBean.BodyBean.ListBean();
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
  public void parseField(NoticeListBean.BodyBean.ListBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("publishtime".equals(fieldName)) {
      instance.setPublishtime(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(NoticeListBean.BodyBean.ListBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getId() != null) { jsonGenerator.writeStringField("id", object.getId()); }
    if (object.getTitle() != null) { jsonGenerator.writeStringField("title", object.getTitle()); }
    if (object.getPublishtime() != null) { jsonGenerator.writeStringField("publishtime", object.getPublishtime()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
