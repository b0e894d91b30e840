package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes NoticeDetailBean.BodyBean.ListBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class NoticeDetailBean$BodyBean$ListBean$$JsonObjectMapper extends JsonMapper<NoticeDetailBean.BodyBean.ListBean> {

  @Override
  public NoticeDetailBean.BodyBean.ListBean parse(JsonParser jsonParser) throws IOException {
    NoticeDetailBean.BodyBean.ListBean instance = new NoticeDetailBean.BodyBean.ListBean();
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
  public void parseField(NoticeDetailBean.BodyBean.ListBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    } else if ("content".equals(fieldName)) {
      instance.setContent(jsonParser.getValueAsString(null));
    } else if ("createname".equals(fieldName)) {
      instance.setCreatename(jsonParser.getValueAsString(null));
    } else if ("publishtime".equals(fieldName)) {
      instance.setPublishtime(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(NoticeDetailBean.BodyBean.ListBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getTitle() != null) { jsonGenerator.writeStringField("title", object.getTitle()); }
    if (object.getContent() != null) { jsonGenerator.writeStringField("content", object.getContent()); }
    if (object.getCreatename() != null) { jsonGenerator.writeStringField("createname", object.getCreatename()); }
    if (object.getPublishtime() != null) { jsonGenerator.writeStringField("publishtime", object.getPublishtime()); }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
