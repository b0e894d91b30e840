/*
 * Serializable holder for room session details: user and room IDs, status, display name, server
 * IP, a voice-or-video value, a meeting ID and a call flag. It only stores values; every field
 * starts as null or 0 until its setter runs.
 */
package com.fentavo.hzxwremotevideo.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * changing fields makes older serialized instances unreadable.
 */
public class RoomInfoBean implements Serializable{

    private String userId;
    /**
     * A primitive int, so an unset room reads as 0 rather than null.
     */
    private int roomId;
    private String status;
    private String tempNo;
    private String privateMapKey;
    private String serviceIp;
    private String showName;
    /**
     * Kept as free text; nothing here limits which values it holds.
     */
    private String voiceOrvideo;
    private String meetId;
    /**
     * An int read through getIsCall; nothing here limits its range.
     */
    private int isCall;

    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }

    public String getPrivateMapKey() {
        return privateMapKey;
    }

    public void setPrivateMapKey(String privateMapKey) {
        this.privateMapKey = privateMapKey;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getServiceIp() {
        return serviceIp;
    }

    public void setServiceIp(String serviceIp) {
        this.serviceIp = serviceIp;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getVoiceOrvideo() {
        return voiceOrvideo;
    }

    public void setVoiceOrvideo(String voiceOrvideo) {
        this.voiceOrvideo = voiceOrvideo;
    }
}
