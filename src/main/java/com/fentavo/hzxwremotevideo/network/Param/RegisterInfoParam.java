package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

import java.io.File;

/**
 * Family registration; the two photos go as file parts of the same names. BaseParam.getParams sends the fields under their own names.
 */
public class RegisterInfoParam extends BaseParam {
    private String familyName;
    private String idCard;
    private String gender;
    private String password;
    private String tel;
    private String code;
    private String loginIp;
    private String fcid;
    private File personPhotoImage;
    private File idPhotoImage;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public File getPersonPhotoImage() {
        return personPhotoImage;
    }

    public void setPersonPhotoImage(File personPhotoImage) {
        this.personPhotoImage = personPhotoImage;
    }

    public File getIdPhotoImage() {
        return idPhotoImage;
    }

    public void setIdPhotoImage(File idPhotoImage) {
        this.idPhotoImage = idPhotoImage;
    }
}
