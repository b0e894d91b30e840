/*
 * Logan Square bean for a meeting record returned as JSON: timestamps, user and certificate
 * fields, a meeting number, and a success flag with an error code. The generated
 * MeetingBean$$JsonObjectMapper fills it through the setters and reads it through the getters, so
 * each field's JSON key is its exact field name.
 */
package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Marks the class for the generated mapper, which needs a no-argument constructor and a public
 * getter and setter for each annotated field.
 */
@JsonObject
public class MeetingBean {

    @JsonField
    private String JS;
    @JsonField
    private String ip;
    @JsonField
    private String ZF;
    @JsonField
    private long applytime;
    @JsonField
    private long starttime;
    @JsonField
    private long endtime;
    @JsonField
    private String username;
    @JsonField
    private String userno;
    @JsonField
    private String familyname;
    @JsonField
    private String certno;
    /**
     * An int, while the other time values are longs.
     */
    @JsonField
    private int timelong;
    @JsonField
    private String meetno;
    @JsonField
    private String errorCode;
    /**
     * This field has two accessor pairs, isSuccess/setSuccess and isIsSuccess/setIsSuccess, and
     * both read and write this one value.
     */
    @JsonField
    private boolean isSuccess;
    @JsonField
    private String meetInfoId;
    @JsonField
    private String code;
    @JsonField
    private long endTimelong;

    /**
     * Used by the mapper when writing JSON.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getJS() {
        return JS;
    }

    public void setJS(String JS) {
        this.JS = JS;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public String getZF() {
        return ZF;
    }

    public void setZF(String ZF) {
        this.ZF = ZF;
    }

    public long getApplytime() {
        return applytime;
    }

    public void setApplytime(long applytime) {
        this.applytime = applytime;
    }


    public String getCertno() {
        return certno;
    }

    public void setCertno(String certno) {
        this.certno = certno;
    }

    public int getTimelong() {
        return timelong;
    }

    public void setTimelong(int timelong) {
        this.timelong = timelong;
    }

    public String getMeetno() {
        return meetno;
    }

    public void setMeetno(String meetno) {
        this.meetno = meetno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isIsSuccess() {
        return isSuccess;
    }

    /**
     * Used by the mapper when parsing JSON.
     */
    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMeetInfoId() {
        return meetInfoId;
    }

    public void setMeetInfoId(String meetInfoId) {
        this.meetInfoId = meetInfoId;
    }
    
    public long getEndTimelong() {
        return endTimelong;
    }

    public void setEndTimelong(long endTimelong) {
        this.endTimelong = endTimelong;
    }
}
