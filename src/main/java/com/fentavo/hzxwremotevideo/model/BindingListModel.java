package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriListInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;

import java.util.List;

/**
 * Loads the prisoners bound to a family, by the family's identity card number.
 */
public class BindingListModel {
    private IBindingCriListInterface iBindingCriListInterface;

    public BindingListModel(IBindingCriListInterface iBindingCriListInterface) {
        this.iBindingCriListInterface = iBindingCriListInterface;
    }

    public void getBindingCriList(String idcard) {
        CommonNetWorkManager.getBindingList(idcard, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<BindingCriListBean.RecordBean>>() {
            @Override
            public void onSuccess(List<BindingCriListBean.RecordBean> result) {
                if (result != null) {
                    if (iBindingCriListInterface != null) {
                        iBindingCriListInterface.onSuccessLoad(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iBindingCriListInterface != null) {
                        iBindingCriListInterface.onFailedLoad(error);
                    }
                }
            }
        });
    }
}
