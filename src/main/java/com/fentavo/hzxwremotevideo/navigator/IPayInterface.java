/*
 * Three success/failure pairs plus getInfoWxSuccess, which has no failure counterpart; the state
 * outcome arrives as a boxed Double rather than a primitive.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.GetMoneyBean;
import com.fentavo.hzxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.hzxwremotevideo.bean.PayInfoBean;

import java.util.List;

public interface IPayInterface {
    void getInfoSuccess(PayInfoBean payInfoBean);
    void getInfoFailed(String msg);
    void getInfoWxSuccess(OrderWeChatPayResponse weChatPayResponse);
    void getStateSuccess(Double state);
    void getStateFailed(String msg);
    void getMoneySuccess(List<GetMoneyBean.MoneyBean> list);
    void getMoneyFailed(String msg);

}
