package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of a prisoner's call: the meeting, its room and the prisoner's conference account.
 */
@JsonObject
public class CreateRoomInfoBean {

    @JsonField
    private String errorCode;
    @JsonField
    private String code;
    @JsonField
    private String msg;
    @JsonField
    private String zf;
    @JsonField
    private String zfIp;
    @JsonField
    private int roomId;
    @JsonField
    private String meetId;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getZf() {
        return zf;
    }

    public void setZf(String zf) {
        this.zf = zf;
    }

    public String getZfIp() {
        return zfIp;
    }

    public void setZfIp(String zfIp) {
        this.zfIp = zfIp;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }
}
