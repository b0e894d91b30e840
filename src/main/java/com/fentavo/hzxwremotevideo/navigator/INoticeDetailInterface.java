/*
 * A single detail item on success, or a String message on failure.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.NoticeDetailBean;

public interface INoticeDetailInterface {
    void onSuccessedGetDetail(NoticeDetailBean.BodyBean.ListBean beans);
    void onFailedGetDetail(String msg);
}
