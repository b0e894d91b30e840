package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes NoticeListBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class NoticeListBean$$JsonObjectMapper extends JsonMapper<NoticeListBean> {
  private static final JsonMapper<NoticeListBean.BodyBean> NOTICELISTBEAN_BODYBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(NoticeListBean.BodyBean.class);

  @Override
  public NoticeListBean parse(JsonParser jsonParser) throws IOException {
    NoticeListBean instance = new NoticeListBean();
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
  public void parseField(NoticeListBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("msg".equals(fieldName)) {
      instance.setMsg(jsonParser.getValueAsString(null));
    } else if ("body".equals(fieldName)) {
      instance.setBody(NOTICELISTBEAN_BODYBEAN__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(NoticeListBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getMsg() != null) { jsonGenerator.writeStringField("msg", object.getMsg()); }
    if (object.getBody() != null) {
      jsonGenerator.writeFieldName("body");
      NOTICELISTBEAN_BODYBEAN__JSONOBJECTMAPPER.serialize(object.getBody(), jsonGenerator, true);
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
