package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.SearchCriInfoBean;
import com.fentavo.hzxwremotevideo.navigator.IBindingInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;

import java.util.List;

/**
 * Searches the prisoners a family may bind. An empty result comes back as its text through
 * onFailedGetCriInfoText; a failed call through onFailedGetCriInfo.
 */
public class BindingViewModel {
    private IBindingInterface iBindingInterface;

    public BindingViewModel(IBindingInterface iBindingInterface) {
        this.iBindingInterface = iBindingInterface;
    }

    public void searchCriInfo(String searchText, String idCard) {
        CommonNetWorkManager.searchCriInfo(searchText, idCard, new CommonNetWorkManager.ICommonNetWorkManagerCallBacks<List<SearchCriInfoBean.RecordBean>>() {
            @Override
            public void onSuccess(List<SearchCriInfoBean.RecordBean> result, String msg) {
                if (iBindingInterface == null) {
                    return;
                }
                if (result != null && result.size() > 0) {
                    iBindingInterface.onSuccessGetCriInfo(result);
                } else {
                    iBindingInterface.onFailedGetCriInfoText(msg);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iBindingInterface != null) {
                        iBindingInterface.onFailedGetCriInfo(error);
                    }
                }
            }
        });
    }
}
