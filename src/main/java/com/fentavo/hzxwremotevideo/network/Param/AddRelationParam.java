package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

/**
 * A companion added by a family (createby is the family idCard). BaseParam.getParams sends the fields under their own names.
 */
public class AddRelationParam extends BaseParam {
    private String createby;
    private String name;
    private String idcard;
    private String userno;
    private String relation;

    public String getCreateby() {
        return createby;
    }

    public void setCreateby(String createby) {
        this.createby = createby;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
