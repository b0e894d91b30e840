/*
 * Handles sign-up in two requests through CommonNetWorkManager: sending a verification code, and
 * posting the registration with two photo files. Each reports to an IRegisterInterface set with
 * setRegisterNavigator. Code and registration use distinct callback pairs, so one listener can
 * follow both. Empty results and empty errors are dropped.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.navigator.IRegisterInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.RegisterInfoParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RegisterViewModel {
    private IRegisterInterface registerNavigator;
    private boolean isSuccess;
    public void setRegisterNavigator(IRegisterInterface registerNavigator) {
        this.registerNavigator = registerNavigator;
    }

    /**
     * Passes "1" as postCode's second argument and reports through onSuccessCode/onFailedCode.
     */
    public void codeup(String tel) {
        CommonNetWorkManager.postCode(tel, "1", new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (registerNavigator != null) {
                        registerNavigator.onSuccessCode(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (registerNavigator != null) {
                        registerNavigator.onFailedCode(error);
                    }
                }
            }
        });
    }

    /**
     * Builds the upload list from the parameter object, then sends the list and the object
     * together.
     */
    public void register(RegisterInfoParam applyInfoParam){
        // The list holds the person photo at index 0 and the ID photo at index 1. Both are added
        // exactly as the getters return them, including a null value.
        List<File> mList = new ArrayList<>();
        mList.add(applyInfoParam.getPersonPhotoImage());
        mList.add(applyInfoParam.getIdPhotoImage());
        CommonNetWorkManager.postRegister(mList, applyInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Only non-empty reply text reaches onSuccessRegister.
                if (!TextUtils.isEmpty(result)) {
                    if (registerNavigator != null) {
                        registerNavigator.onSuccessRegister(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (registerNavigator != null) {
                        registerNavigator.onFailedRegister(error);
                    }
                }
            }
        });
    }
    
}
