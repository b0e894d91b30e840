/*
 * A single method receiving a list of RelationInfoBean, with no failure counterpart.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;

import java.util.List;

public interface IRelationReceiveInterface {
    void onSuccessReceive(List<RelationInfoBean> records);

}
