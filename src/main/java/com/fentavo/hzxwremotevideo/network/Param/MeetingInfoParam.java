package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

/**
 * The meeting due for a family (type 1, idCard) or a prisoner (type 2, userno). BaseParam.getParams sends the fields under their own names.
 */
public class MeetingInfoParam extends BaseParam {
    private String type;
    private String idCard;
    private String userno;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }
}
