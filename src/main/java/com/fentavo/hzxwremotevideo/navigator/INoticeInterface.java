/*
 * On success a list of notice list items; on failure a String message.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.NoticeListBean;

import java.util.List;

public interface INoticeInterface {
    void onSuccessGetList(List<NoticeListBean.BodyBean.ListBean> beans);
    void onFailedGetList(String msg);
}
