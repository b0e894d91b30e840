package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

/**
 * A visit application; id1 and id2 are the companions chosen. BaseParam.getParams sends the fields under their own names.
 */
public class ApplyInfoParam extends BaseParam {
    private String familyname;
    private String userno;
    private String phone;
    private String certno;
    private String username;
    private String timeLong;
    private String password;
    private String id1;
    private String id2;

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCertno() {
        return certno;
    }

    public void setCertno(String certno) {
        this.certno = certno;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(String timeLong) {
        this.timeLong = timeLong;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }
}
