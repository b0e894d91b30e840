/*
 * Submits a refund and sends its verification code through CommonNetWorkManager, reporting both to
 * the IRefundInterface given to the constructor. The two requests use separate pairs,
 * refundSuccess/refundFailed and onSuccessCode/onFailedCode, so their results stay apart on one
 * listener. Empty results and empty errors are dropped.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.navigator.IRefundInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.RefundParam;

public class RefundViewModel {
    private IRefundInterface refundInterface;

    public RefundViewModel(IRefundInterface iRefundInterface) {
        this.refundInterface = iRefundInterface;
    }

    /**
     * Non-empty server text goes to refundSuccess; empty text produces no callback.
     */
    public void backMoney(RefundParam refundParam){
        CommonNetWorkManager.backMoney(refundParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (refundInterface != null) {
                        refundInterface.refundSuccess(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (refundInterface != null) {
                        refundInterface.refundFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Passes "3" as postCode's second argument, where LoginViewModel passes "2" and
     * RegisterViewModel "1". The callbacks mirror those classes but go to the refund listener.
     */
    public void codeup(String tel) {
        CommonNetWorkManager.postCode(tel, "3", new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (refundInterface != null) {
                        refundInterface.onSuccessCode(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (refundInterface != null) {
                        refundInterface.onFailedCode(error);
                    }
                }
            }
        });
    }

}
