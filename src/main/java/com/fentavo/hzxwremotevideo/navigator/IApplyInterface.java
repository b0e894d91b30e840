/*
 * Four success/failure pairs, each failure carrying only a String message, while successes carry a
 * code, one ReceiverTimeBean body, or lists of binding or TimeLongBean records; an implementer
 * must supply all eight methods.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.hzxwremotevideo.bean.TimeLongBean;

import java.util.List;

public interface IApplyInterface {
    void onSuccess(String code);
    void onFailed(String msg);
    void onSuccessGetTime(ReceiverTimeBean.BodyBean list);
    void onFailedGetTime(String msg);
    void onSuccessLoad(List<BindingCriListBean.RecordBean> records);
    void onFailedLoad(String msg);

    void onSuccessTime(List<TimeLongBean.RecordBean> time);
    void onFailedTime(String msg);
}
