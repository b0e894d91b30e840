package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

/**
 * Family login (phone/login/familyLogin). BaseParam.getParams sends the fields under their own names.
 */
public class LoginInfoParam extends BaseParam {
    private String tel;
    private String password;
    private String code;
    private String loginState;
    private String loginIp;
    private String fcid;
    private int type;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLoginState() {
        return loginState;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getFcid() {
        return fcid;
    }

    public void setFcid(String fcid) {
        this.fcid = fcid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
