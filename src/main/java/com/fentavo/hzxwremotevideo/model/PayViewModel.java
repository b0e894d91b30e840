/*
 * Wraps the payment requests of CommonNetWorkManager: creating an order, creating a WeChat order,
 * polling payment state, loading the list of amounts and querying a balance. Each reports to the
 * IPayInterface passed to the constructor. payInfo and payWxInfo both fail through getInfoFailed.
 * payState and getTotalMoney both report through getStateSuccess and getStateFailed. So the
 * listener must remember which request it issued to read those callbacks correctly. Empty error
 * strings are dropped throughout.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.GetMoneyBean;
import com.fentavo.hzxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.hzxwremotevideo.bean.PayInfoBean;
import com.fentavo.hzxwremotevideo.navigator.IPayInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.PayInfoParam;

import java.util.List;

public class PayViewModel {

    /**
     * Set only in the constructor.
     */
    private IPayInterface iPayInterface;

    public PayViewModel(IPayInterface payInterface) {
        this.iPayInterface = payInterface;
    }

    /**
     * familyName and tel go to payInfo unchanged alongside the parameter object. A non-null
     * PayInfoBean reaches getInfoSuccess.
     */
    public void payInfo(PayInfoParam payInfoParam, String familyName, String tel){
        CommonNetWorkManager.payInfo(payInfoParam, familyName, tel, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<PayInfoBean>() {
            @Override
            public void onSuccess(PayInfoBean o) {
                if (o != null) {
                    if (iPayInterface != null) {
                        iPayInterface.getInfoSuccess(o);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iPayInterface != null) {
                        iPayInterface.getInfoFailed(error);
                    }
                }
            }
        });
    }

    public void payState(String orderNumber){
        CommonNetWorkManager.payState(orderNumber, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<Double>() {
            @Override
            public void onSuccess(Double state) {
                // Unlike the other success paths, the state is forwarded without a null check, so
                // getStateSuccess may receive null.
                if (iPayInterface != null) {
                    iPayInterface.getStateSuccess(state);
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iPayInterface != null) {
                        iPayInterface.getStateFailed(error);
                    }
                }
            }
        });
    }

    public void getMoney(){
        CommonNetWorkManager.getMoney(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<List<GetMoneyBean.MoneyBean>>() {
            @Override
            public void onSuccess(List<GetMoneyBean.MoneyBean> result) {
                // A list with at least one entry counts as success. After passing it on, the
                // method returns so the failure call below does not run.
                if (result != null && result.size() > 0) {
                    if (iPayInterface != null) {
                        iPayInterface.getMoneySuccess(result);
                    }
                    return;
                }
                // A null or empty list becomes a failure with a fixed message, so on this path the
                // listener gets getMoneyFailed instead of silence.
                iPayInterface.getMoneyFailed("获取面额为空！");
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iPayInterface != null) {
                        iPayInterface.getMoneyFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Queries the balance for the given user number and reports it through the same state
     * callbacks that payState uses.
     */
    public void getTotalMoney(String userno){
        CommonNetWorkManager.queryMoney(userno, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)) {
                    if (iPayInterface != null) {
                        // Double.valueOf parses the reply text, so a reply of "12.5" arrives as
                        // 12.5.
                        iPayInterface.getStateSuccess(Double.valueOf(result));
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iPayInterface != null) {
                        iPayInterface.getStateFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Takes the same inputs as payInfo but yields an OrderWeChatPayResponse for getInfoWxSuccess.
     * Its failures share getInfoFailed with payInfo.
     */
    public void payWxInfo(PayInfoParam payInfoParam, String familyName, String tel){
        CommonNetWorkManager.payWxInfo(payInfoParam, familyName, tel, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<OrderWeChatPayResponse>() {
            @Override
            public void onSuccess(OrderWeChatPayResponse wechatPayOrderBean) {
                if (wechatPayOrderBean != null) {
                    if (iPayInterface != null) {
                        iPayInterface.getInfoWxSuccess(wechatPayOrderBean);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (iPayInterface != null) {
                        iPayInterface.getInfoFailed(error);
                    }
                }
            }
        });
    }

}
