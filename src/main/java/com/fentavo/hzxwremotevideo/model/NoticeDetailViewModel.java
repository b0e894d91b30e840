/*
 * Loads one notice's detail by id through CommonNetWorkManager.findListDetail and reports it to
 * the INoticeDetailInterface given to the constructor. A null detail is dropped. Every error is
 * forwarded, even a null or empty message, unlike most sibling classes that filter empty errors.
 */
package com.fentavo.hzxwremotevideo.model;

import com.fentavo.hzxwremotevideo.bean.NoticeDetailBean;
import com.fentavo.hzxwremotevideo.navigator.INoticeDetailInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;

public class NoticeDetailViewModel {
    private INoticeDetailInterface iNoticeDetailInterface;

    public NoticeDetailViewModel(INoticeDetailInterface iNoticeDetailInterface) {
        this.iNoticeDetailInterface = iNoticeDetailInterface;
    }

    public void findListDetail(String id){
        CommonNetWorkManager.findListDetail(id, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<NoticeDetailBean.BodyBean.ListBean>() {
            @Override
            public void onSuccess(NoticeDetailBean.BodyBean.ListBean listBean) {
                if (listBean != null) {
                    if (iNoticeDetailInterface != null) {
                        iNoticeDetailInterface.onSuccessedGetDetail(listBean);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // No emptiness check, so onFailedGetDetail may receive a null or empty string.
                if (iNoticeDetailInterface != null) {
                    iNoticeDetailInterface.onFailedGetDetail(error);
                }
            }
        });
    }
}
