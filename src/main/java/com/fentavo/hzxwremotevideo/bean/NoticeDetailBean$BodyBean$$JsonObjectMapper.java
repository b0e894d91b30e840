package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes NoticeDetailBean.BodyBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class NoticeDetailBean$BodyBean$$JsonObjectMapper extends JsonMapper<NoticeDetailBean.BodyBean> {
  private static final JsonMapper<NoticeDetailBean.BodyBean.ListBean> NOTICEDETAILBEAN_BODYBEAN_LISTBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(NoticeDetailBean.BodyBean.ListBean.class);

  @Override
  public NoticeDetailBean.BodyBean parse(JsonParser jsonParser) throws IOException {
    NoticeDetailBean.BodyBean instance = new NoticeDetailBean.BodyBean();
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
  public void parseField(NoticeDetailBean.BodyBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("list".equals(fieldName)) {
      instance.setList(NOTICEDETAILBEAN_BODYBEAN_LISTBEAN__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(NoticeDetailBean.BodyBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getList() != null) {
      jsonGenerator.writeFieldName("list");
      NOTICEDETAILBEAN_BODYBEAN_LISTBEAN__JSONOBJECTMAPPER.serialize(object.getList(), jsonGenerator, true);
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
