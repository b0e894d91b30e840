/*
 * Sends a password update or reset through CommonNetWorkManager.modifyPsd and hands the server's
 * reply to an IModifyInterface listener registered with setModifyNavigator. Empty results and
 * empty errors are both dropped, so the listener hears nothing in those cases.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.navigator.IModifyInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.UpdateOrResetPwdInfoParam;

public class ModifyViewModel {
    private IModifyInterface modifyNavigator;

    public void setModifyNavigator(IModifyInterface modifyNavigator) {
        this.modifyNavigator = modifyNavigator;
    }

    /**
     * phoneOrAccountType goes to modifyPsd unchanged as its first argument; nothing here checks
     * its value.
     */
    public void modify(UpdateOrResetPwdInfoParam updateOrResetPwdInfoParam, int phoneOrAccountType){
        CommonNetWorkManager.modifyPsd(phoneOrAccountType, updateOrResetPwdInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // Only non-empty reply text reaches onSuccess.
                if (!TextUtils.isEmpty(result)) {
                    if (modifyNavigator != null) {
                        modifyNavigator.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (modifyNavigator != null) {
                        modifyNavigator.onFailed(error);
                    }
                }
            }
        });
    }
}
