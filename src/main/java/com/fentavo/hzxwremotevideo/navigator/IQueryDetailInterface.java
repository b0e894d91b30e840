/*
 * A success passing one PhoneApplyBean item, and a failure passing a message.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.QueryDetailBean;

public interface IQueryDetailInterface {
    void onSuccess(QueryDetailBean.PhoneApplyBean phoneApplyBean);
    void onFailed(String msg);
}
