package com.fentavo.hzxwremotevideo.network.Param;

import com.fentavo.hzxwremotevideo.network.base.BaseParam;

import java.io.File;

/**
 * Binding a family to a prisoner; the three proofs go as file parts. BaseParam.getParams sends the fields under their own names.
 */
public class BindingCriParam extends BaseParam {
    private String idcard;
    private String userno;
    private String username;
    private String relation;
    private File relationImage;
    private File relationImageTwo;
    private File relationImageThere;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public File getRelationImage() {
        return relationImage;
    }

    public void setRelationImage(File relationImage) {
        this.relationImage = relationImage;
    }

    public File getRelationImageTwo() {
        return relationImageTwo;
    }

    public void setRelationImageTwo(File relationImageTwo) {
        this.relationImageTwo = relationImageTwo;
    }

    public File getRelationImageThere() {
        return relationImageThere;
    }

    public void setRelationImageThere(File relationImageThere) {
        this.relationImageThere = relationImageThere;
    }
}
