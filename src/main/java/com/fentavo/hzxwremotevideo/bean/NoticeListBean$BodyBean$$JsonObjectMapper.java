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
 * Reads and writes NoticeListBean.BodyBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class NoticeListBean$BodyBean$$JsonObjectMapper extends JsonMapper<NoticeListBean.BodyBean> {
  private static final JsonMapper<NoticeListBean.BodyBean.ListBean> NOTICELISTBEAN_BODYBEAN_LISTBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(NoticeListBean.BodyBean.ListBean.class);

  @Override
  public NoticeListBean.BodyBean parse(JsonParser jsonParser) throws IOException {
    NoticeListBean.BodyBean instance = new NoticeListBean.BodyBean();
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
  public void parseField(NoticeListBean.BodyBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<NoticeListBean.BodyBean.ListBean> collection = new ArrayList<NoticeListBean.BodyBean.ListBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(NOTICELISTBEAN_BODYBEAN_LISTBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setList(collection);
      } else {
        instance.setList(null);
      }
    }
  }

  @Override
  public void serialize(NoticeListBean.BodyBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getList() != null) {
      jsonGenerator.writeArrayFieldStart("list");
      for (NoticeListBean.BodyBean.ListBean element : object.getList()) {
        if (element != null) { NOTICELISTBEAN_BODYBEAN_LISTBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
