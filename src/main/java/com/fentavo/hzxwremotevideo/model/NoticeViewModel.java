/*
 * Loads the notice list through CommonNetWorkManager.findList and passes it to the
 * INoticeInterface given to the constructor. A null or empty list produces no callback. Every
 * error, empty or not, reaches onFailedGetList.
 */
package com.fentavo.hzxwremotevideo.model;

import com.fentavo.hzxwremotevideo.bean.NoticeListBean;
import com.fentavo.hzxwremotevideo.navigator.INoticeInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;

import java.util.List;

public class NoticeViewModel {
    private INoticeInterface iNoticeInterface;

    public NoticeViewModel(INoticeInterface iNoticeInterface) {
        this.iNoticeInterface = iNoticeInterface;
    }

    public void findList() {
        CommonNetWorkManager.findList(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<NoticeListBean.BodyBean.ListBean>>() {
            @Override
            public void onSuccess(List<NoticeListBean.BodyBean.ListBean> listBeen) {
                // An empty list is treated like no answer: the listener gets neither the success
                // nor the failure callback.
                if (listBeen != null && listBeen.size() != 0){
                    if (iNoticeInterface != null) {
                        iNoticeInterface.onSuccessGetList(listBeen);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // The error is forwarded without an emptiness check.
                if (iNoticeInterface != null) {
                    iNoticeInterface.onFailedGetList(error);
                }
            }
        });
    }
}
