/*
 * Two success/failure pairs: one success reports a String code, the other a list of
 * FamilyRelationBean records; failures give a message.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.FamilyRelationBean;

import java.util.List;

public interface IBindingCriInterface {
    void onSuccessBindind(String code);
    void onFailedBindind(String msg);
    void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> beans);
    void onFailedGetRelation(String msg);
}
