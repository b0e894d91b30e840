/*
 * Request parameter object for opening a session. It carries five string fields: user number,
 * family account, family info ids, cid and voiceOrvideo. They are set through plain setters and
 * sent through the map and JSON helpers inherited from BaseParam.
 */
package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

/**
 * Has no logic of its own; getParams and getJsonParams from BaseParam hand this object to
 * ParamsUtil.toMapByField, so its fields feed that map.
 */
public class CriminalOpenParam extends BaseParam {
    private String userNo;
    private String familyAccount;
    private String familyInfoIds;
    private String cid;
    private String voiceOrvideo;



    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getFamilyAccount() {
        return familyAccount;
    }

    public void setFamilyAccount(String familyAccount) {
        this.familyAccount = familyAccount;
    }

    public String getFamilyInfoIds() {
        return familyInfoIds;
    }

    public void setFamilyInfoIds(String familyInfoIds) {
        this.familyInfoIds = familyInfoIds;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVoiceOrvideo() {
        return voiceOrvideo;
    }

    public void setVoiceOrvideo(String voiceOrvideo) {
        this.voiceOrvideo = voiceOrvideo;
    }
}
