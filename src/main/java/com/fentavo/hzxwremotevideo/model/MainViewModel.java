/*
 * Fetches a money total through CommonNetWorkManager.queryMoney and saves any non-empty result
 * with SharedPreferencesUtil.setTotalMoney. No listener is notified, so readers must pick the
 * value up from preferences later. Errors are ignored.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;

public class MainViewModel {
    /**
     * Read from preferences once, when the instance is created.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();

    public void getTotalMoney() {
            // The account string is fixed here, not taken from a parameter.
            CommonNetWorkManager.queryMoney("0320170001", new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    // An empty result leaves the previously stored total unchanged.
                    if(!TextUtils.isEmpty(result)) {
                        SharedPreferencesUtil.setTotalMoney(result);
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
    }
}
