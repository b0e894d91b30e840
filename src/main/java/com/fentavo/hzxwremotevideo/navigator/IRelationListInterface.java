/*
 * Load and delete outcomes as two success/failure pairs; loading yields RelationInfoBean objects
 * directly, not a nested record type.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;

import java.util.List;

public interface IRelationListInterface {
    void onSuccessLoad(List<RelationInfoBean> records);
    void onFailedLoad(String msg);
    void onSuccessDelete(String code);
    void onFailedDelete(String msg);


}
