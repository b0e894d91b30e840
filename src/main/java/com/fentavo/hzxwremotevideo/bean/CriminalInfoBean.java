package com.fentavo.hzxwremotevideo.bean;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * Reply of the prisoner login: the prisoner and the families bound to him.
 */
@JsonObject
public class CriminalInfoBean {

    @JsonField
    private boolean isSuccess;
    @JsonField
    private String msg;
    @JsonField
    private String token;
    @JsonField
    private String userId;
    @JsonField
    private CriminalBean criminal;
    @JsonField
    private List<FamiliesBean> families;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public CriminalBean getCriminal() {
        return criminal;
    }

    public void setCriminal(CriminalBean criminal) {
        this.criminal = criminal;
    }

    public List<FamiliesBean> getFamilies() {
        return families;
    }

    public void setFamilies(List<FamiliesBean> families) {
        this.families = families;
    }

    @JsonObject
    public static class CriminalBean {
        @JsonField
        private String id;
        @JsonField
        private String userno;
        @JsonField
        private String username;
        @JsonField
        private String meetcount;
        @JsonField
        private String prisonterm;
        @JsonField
        private String cause;
        @JsonField
        private OwnArea2Bean ownArea2;
        @JsonField
        private TremoteLevelsetBean tremoteLevelset;
        @JsonField
        private double balance;
        @JsonField
        private double minMoney;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserno() {
            return userno;
        }

        public void setUserno(String userno) {
            this.userno = userno;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMeetcount() {
            return meetcount;
        }

        public void setMeetcount(String meetcount) {
            this.meetcount = meetcount;
        }

        public String getPrisonterm() {
            return prisonterm;
        }

        public void setPrisonterm(String prisonterm) {
            this.prisonterm = prisonterm;
        }

        public String getCause() {
            return cause;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }

        public OwnArea2Bean getOwnArea2() {
            return ownArea2;
        }

        public void setOwnArea2(OwnArea2Bean ownArea2) {
            this.ownArea2 = ownArea2;
        }

        public TremoteLevelsetBean getTremoteLevelset() {
            return tremoteLevelset;
        }

        public void setTremoteLevelset(TremoteLevelsetBean tremoteLevelset) {
            this.tremoteLevelset = tremoteLevelset;
        }

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public double getMinMoney() {
            return minMoney;
        }

        public void setMinMoney(double minMoney) {
            this.minMoney = minMoney;
        }

        @JsonObject
        public static class OwnArea2Bean {
            @JsonField
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        @JsonObject
        public static class TremoteLevelsetBean {
            @JsonField
            private String levelname;

            public String getLevelname() {
                return levelname;
            }

            public void setLevelname(String levelname) {
                this.levelname = levelname;
            }
        }
    }

    @JsonObject
    public static class FamiliesBean {
        @JsonField
        private String id;
        @JsonField
        private String familyname;
        @JsonField
        private String relation;
        @JsonField
        private String telephone;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFamilyname() {
            return familyname;
        }

        public void setFamilyname(String familyname) {
            this.familyname = familyname;
        }

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }
    }
}
