package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of one notice.
 */
@JsonObject
public class NoticeDetailBean {

    @JsonField
    private String errorCode;
    @JsonField
    private String msg;
    @JsonField
    private BodyBean body;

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

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    @JsonObject
    public static class BodyBean {
        @JsonField
        private ListBean list;

        public ListBean getList() {
            return list;
        }

        public void setList(ListBean list) {
            this.list = list;
        }

        @JsonObject
        public static class ListBean {
            @JsonField
            private String title;
            @JsonField
            private String content;
            @JsonField
            private String createname;
            @JsonField
            private String publishtime;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreatename() {
                return createname;
            }

            public void setCreatename(String createname) {
                this.createname = createname;
            }

            public String getPublishtime() {
                return publishtime;
            }

            public void setPublishtime(String publishtime) {
                this.publishtime = publishtime;
            }
        }
    }
}
