/*
 * Loads and deletes relation entries through CommonNetWorkManager and reports to one
 * IRelationListInterface set with setiRelationListInterface. Loading and deleting have their own
 * success and failure callbacks on that listener, so both can run from one screen without mixing
 * results. Empty error strings are dropped.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;
import com.fentavo.hzxwremotevideo.navigator.IRelationListInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;

import java.util.List;

public class RelationReceiveModel {
    private IRelationListInterface iRelationListInterface;

    public void setiRelationListInterface(IRelationListInterface iRelationListInterface) {
        this.iRelationListInterface = iRelationListInterface;
    }

    /**
     * userNo and jlh go to relationList unchanged.
     */
    public void getRelationList(String userNo,String jlh){
        CommonNetWorkManager.relationList(userNo, jlh, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<RelationInfoBean>>() {
            @Override
            public void onSuccess(List<RelationInfoBean> result) {
                // Only a null list is dropped. An empty list is still forwarded, so onSuccessLoad
                // must handle zero entries.
                if (result != null) {
                    if (iRelationListInterface != null) {
                        iRelationListInterface.onSuccessLoad(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iRelationListInterface != null) {
                        iRelationListInterface.onFailedLoad(error);
                    }
                }
            }
        });
    }

    /**
     * Deletes by relateId. Non-empty reply text goes to onSuccessDelete; an empty reply produces
     * no callback.
     */
    public void relationListDelete(String relateId){
        CommonNetWorkManager.relationListDelete(relateId, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (iRelationListInterface != null) {
                        iRelationListInterface.onSuccessDelete(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iRelationListInterface != null) {
                        iRelationListInterface.onFailedDelete(error);
                    }
                }
            }
        });
    }
}
