package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Reply of a prisoner search.
 */
@JsonObject
public class SearchCriInfoBean {

    @JsonField
    private String errorCode;
    @JsonField
    private String msg;
    @JsonField
    private List<RecordBean> record;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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
        private String userno;
        @JsonField
        private String username;
        @JsonField
        private String birthday;
        @JsonField
        private OwnArea2Bean ownArea2;

        public String getUserno() {
            return userno;
        }

        public void setUserno(String userno) {
            this.userno = userno;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public OwnArea2Bean getOwnArea2() {
            return ownArea2;
        }

        public void setOwnArea2(OwnArea2Bean ownArea2) {
            this.ownArea2 = ownArea2;
        }

        @JsonObject
        public static class OwnArea2Bean {
            @JsonField
            private String parentname;

            public String getParentname() {
                return parentname;
            }

            public void setParentname(String parentname) {
                this.parentname = parentname;
            }
        }
    }
}
