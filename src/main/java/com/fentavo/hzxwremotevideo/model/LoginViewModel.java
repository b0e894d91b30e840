/*
 * Runs four account-related requests through CommonNetWorkManager: user login, criminal login,
 * version check and sending a verification code. Each outcome goes to one shared ILoginInterface
 * listener. Register that listener with setLoginNavigator before calling any request, because
 * every callback reads this one field when its response arrives. Null results and empty error
 * strings are not forwarded, so the caller gets no callback in those cases.
 */
package com.fentavo.hzxwremotevideo.model;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.navigator.ILoginInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.LoginInfoParam;

public class LoginViewModel {

    /**
     * Shared by all four requests. Results from overlapping calls reach the same listener and are
     * told apart only by which callback method and argument type arrives.
     */
    private ILoginInterface loginNavigator;

    public void setLoginNavigator(ILoginInterface loginNavigator) {
        this.loginNavigator = loginNavigator;
    }

    // 通过ILoginInterface中的abstract反馈回数据
    public void login(LoginInfoParam loginInfoParam){
        // Only a non-null PersonInfoBean is passed on; an empty error text is swallowed.
        CommonNetWorkManager.login(loginInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<PersonInfoBean>() {
            @Override
            public void onSuccess(PersonInfoBean personInfoBean) {
                if (personInfoBean != null) {
                    if (loginNavigator != null) {
                        loginNavigator.onSuccess(personInfoBean);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (loginNavigator != null) {
                        loginNavigator.onFailed(error);
                    }
                }
            }
        });

    }

    /**
     * Same flow as login but with a CriminalInfoBean result. It goes out through the same
     * onSuccess name, so the listener tells the two apart by argument type.
     */
    public void criminalLogin(CriminalLoginInfoParam criminalLoginInfoParam){
        CommonNetWorkManager.criminalLogin(criminalLoginInfoParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<CriminalInfoBean>() {
            @Override
            public void onSuccess(CriminalInfoBean criminalInfoBean) {
                if (criminalInfoBean != null) {
                    if (loginNavigator != null) {
                        loginNavigator.onSuccess(criminalInfoBean);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (loginNavigator != null) {
                        loginNavigator.onFailed(error);
                    }
                }
            }
        });
    }

    /**
     * The version text also goes to onSuccess. An empty but non-null string is still forwarded
     * here, while codeup drops empty text.
     */
    public void checkVersion(){
        CommonNetWorkManager.checkVersion(new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    if (loginNavigator != null) {
                        loginNavigator.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (loginNavigator != null) {
                        loginNavigator.onFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Passes the fixed value "2" as postCode's second argument; RegisterViewModel passes "1" and
     * RefundViewModel "3". Results use the separate onSuccessCode/onFailedCode pair, so they do
     * not mix with login results.
     */
    public void codeup(String tel) {
        CommonNetWorkManager.postCode(tel, "2", new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if (loginNavigator != null) {
                        loginNavigator.onSuccessCode(result);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    if (loginNavigator != null) {
                        loginNavigator.onFailedCode(error);
                    }
                }
            }
        });
    }
}
