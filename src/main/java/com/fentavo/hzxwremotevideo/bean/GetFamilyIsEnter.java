package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of the prisoner's poll of a call: its state and, once answered, his conference account and room.
 */
@JsonObject
public class GetFamilyIsEnter {

    @JsonField
    private String errorCode;
    @JsonField
    private String msg;
    @JsonField
    private int flag;
    @JsonField
    private String tempNo;
    @JsonField
    private String zfIp;
    @JsonField
    private int roomId;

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

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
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
}
