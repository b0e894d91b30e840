/*
 * Parameter object holding a family name and an ID card value for a query request. Both are plain
 * strings, passed on through BaseParam's map and JSON helpers.
 */
package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

public class QueryParam extends BaseParam {
    private String familyname;
    private String idCard;

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
