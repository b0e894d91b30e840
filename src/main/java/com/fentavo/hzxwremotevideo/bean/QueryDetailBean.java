package com.fentavo.hzxwremotevideo.bean;

/**
 * Reply of one visit application, read with Gson.
 */
public class QueryDetailBean {

    private String errorCode;
    private PhoneApplyBean phoneApply;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public PhoneApplyBean getPhoneApply() {
        return phoneApply;
    }

    public void setPhoneApply(PhoneApplyBean phoneApply) {
        this.phoneApply = phoneApply;
    }

    public static class PhoneApplyBean {
        private String familyName;
        private String certNO;
        private String phone;
        private String relation;
        private String userName;
        private String userNO;
        private String name;
        private String state;
        private long startTime;
        private long endTime;
        private String note;

        public String getFamilyName() {
            return familyName;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public String getCertNO() {
            return certNO;
        }

        public void setCertNO(String certNO) {
            this.certNO = certNO;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserNO() {
            return userNO;
        }

        public void setUserNO(String userNO) {
            this.userNO = userNO;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
