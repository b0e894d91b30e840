package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of the family login; body.token goes with every later call.
 */
@JsonObject
public class PersonInfoBean {

    @JsonField
    private boolean isSuccess;
    @JsonField
    private String msg;
    @JsonField
    private BodyBean body;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    @JsonObject
    public static class BodyBean {
        @JsonField
        private String token;
        @JsonField
        private AccountBean account;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public AccountBean getAccount() {
            return account;
        }

        public void setAccount(AccountBean account) {
            this.account = account;
        }

        @JsonObject
        public static class AccountBean {
            @JsonField
            private String id;
            @JsonField
            private String tel;
            @JsonField
            private String password;
            @JsonField
            private String familyName;
            @JsonField
            private String personPhoto;
            @JsonField
            private String loginIp;
            @JsonField
            private String idCard;
            @JsonField
            private int aviliable;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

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

            public String getFamilyName() {
                return familyName;
            }

            public void setFamilyName(String familyName) {
                this.familyName = familyName;
            }

            public String getPersonPhoto() {
                return personPhoto;
            }

            public void setPersonPhoto(String personPhoto) {
                this.personPhoto = personPhoto;
            }

            public String getLoginIp() {
                return loginIp;
            }

            public void setLoginIp(String loginIp) {
                this.loginIp = loginIp;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }

            public int getAviliable() {
                return aviliable;
            }

            public void setAviliable(int aviliable) {
                this.aviliable = aviliable;
            }
        }
    }
}
