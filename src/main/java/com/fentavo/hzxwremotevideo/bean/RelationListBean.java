package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Reply of the companion list.
 */
@JsonObject
public class RelationListBean {

    @JsonField
    private String errorCode;
    @JsonField
    private boolean isSuccess;
    @JsonField
    private List<RelationInfoBean> record;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public List<RelationInfoBean> getRecord() {
        return record;
    }

    public void setRecord(List<RelationInfoBean> record) {
        this.record = record;
    }
}
