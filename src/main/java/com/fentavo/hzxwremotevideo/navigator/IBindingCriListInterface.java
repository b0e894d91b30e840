/*
 * One success/failure pair delivering either a list of binding records or a message.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;

import java.util.List;

public interface IBindingCriListInterface {
    void onSuccessLoad(List<BindingCriListBean.RecordBean> records);
    void onFailedLoad(String msg);
}
