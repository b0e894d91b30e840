package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.hzxwremotevideo.navigator.IAddRelationInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.AddRelationParam;

import java.io.File;
import java.util.List;

/**
 * Adds a companion with the face, identity card and relation photos, and loads the relations to choose from.
 */
public class AddRelationModel {
    private IAddRelationInterface iAddRelationInterface;

    public void setiAddRelationInterface(IAddRelationInterface iAddRelationInterface) {
        this.iAddRelationInterface = iAddRelationInterface;
    }

    public void getFamilyRelation() {
        CommonNetWorkManager.getFamilyRelationList(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<FamilyRelationBean.RecordBean>>() {
            @Override
            public void onSuccess(List<FamilyRelationBean.RecordBean> result) {
                if (result != null) {
                    if (iAddRelationInterface != null) {
                        iAddRelationInterface.onSuccessGetRelation(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iAddRelationInterface != null) {
                        iAddRelationInterface.onFailedGetRelation(error);
                    }
                }
            }
        });
    }

    public void relationListAdd(AddRelationParam addRelationParam, File midFile, File idFile, File relationFile) {
        CommonNetWorkManager.relationListAdd(addRelationParam, midFile, idFile, relationFile, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (iAddRelationInterface != null) {
                        iAddRelationInterface.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iAddRelationInterface != null) {
                        iAddRelationInterface.onFailed(error);
                    }
                }
            }
        });
    }
}
