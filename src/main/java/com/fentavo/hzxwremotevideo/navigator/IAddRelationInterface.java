/*
 * Four methods in two success/failure pairs; failures carry a String message, the second success a
 * list of relation records.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.FamilyRelationBean;

import java.util.List;

public interface IAddRelationInterface {
    void onSuccess(String code);
    void onFailed(String msg);
    void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> list);
    void onFailedGetRelation(String msg);
}
