package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.BindingCriParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds a family to a prisoner with the three proof photos the param holds, and loads the relations
 * to choose from.
 */
public class BindingCriViewModel {
    private IBindingCriInterface iBindingCriInterface;

    public BindingCriViewModel(IBindingCriInterface iBindingCriInterface) {
        this.iBindingCriInterface = iBindingCriInterface;
    }

    public void getFamilyRelation() {
        CommonNetWorkManager.getFamilyRelationList(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<FamilyRelationBean.RecordBean>>() {
            @Override
            public void onSuccess(List<FamilyRelationBean.RecordBean> result) {
                if (result != null) {
                    if (iBindingCriInterface != null) {
                        iBindingCriInterface.onSuccessGetRelation(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iBindingCriInterface != null) {
                        iBindingCriInterface.onFailedGetRelation(error);
                    }
                }
            }
        });
    }

    public void bindingCri(BindingCriParam bindingCriParam) {
        // The order is the one bindingCri sends them in: relationImage, relationImageTwo, relationImageThere.
        List<File> fileList = new ArrayList<>();
        fileList.add(bindingCriParam.getRelationImage());
        fileList.add(bindingCriParam.getRelationImageTwo());
        fileList.add(bindingCriParam.getRelationImageThere());
        CommonNetWorkManager.bindingCri(bindingCriParam, fileList, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (iBindingCriInterface != null) {
                        iBindingCriInterface.onSuccessBindind(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iBindingCriInterface != null) {
                        iBindingCriInterface.onFailedBindind(error);
                    }
                }
            }
        });
    }
}
