package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Reply of the relations a family member may have to a prisoner.
 */
@JsonObject
public class FamilyRelationBean {

    @JsonField
    private String errorCode;
    @JsonField
    private List<RecordBean> record;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    public void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    @JsonObject
    public static class RecordBean {
        @JsonField
        private String relation;

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }
    }
}
