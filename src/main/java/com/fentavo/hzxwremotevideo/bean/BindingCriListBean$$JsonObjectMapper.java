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
 * Reads and writes BindingCriListBean as its keys stand, in the form of the other mappers: non-object input
 * returns null, and unknown keys are skipped.
 */
public final class BindingCriListBean$$JsonObjectMapper extends JsonMapper<BindingCriListBean> {
  private static final JsonMapper<BindingCriListBean.RecordBean> BINDINGCRILISTBEAN_RECORDBEAN__JSONOBJECTMAPPER = LoganSquare.mapperFor(BindingCriListBean.RecordBean.class);

  @Override
  public BindingCriListBean parse(JsonParser jsonParser) throws IOException {
    BindingCriListBean instance = new BindingCriListBean();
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
  public void parseField(BindingCriListBean instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("record".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<BindingCriListBean.RecordBean> collection = new ArrayList<BindingCriListBean.RecordBean>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(BINDINGCRILISTBEAN_RECORDBEAN__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setRecord(collection);
      } else {
        instance.setRecord(null);
      }
    }
  }

  @Override
  public void serialize(BindingCriListBean object, JsonGenerator jsonGenerator,
      boolean writeStartAndEndObject) throws IOException {
    if (writeStartAndEndObject) { jsonGenerator.writeStartObject(); }
    if (object.getErrorCode() != null) { jsonGenerator.writeStringField("errorCode", object.getErrorCode()); }
    if (object.getRecord() != null) {
      jsonGenerator.writeArrayFieldStart("record");
      for (BindingCriListBean.RecordBean element : object.getRecord()) {
        if (element != null) { BINDINGCRILISTBEAN_RECORDBEAN__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true); }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEndObject) { jsonGenerator.writeEndObject(); }
  }
}
