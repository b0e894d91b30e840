/*
 * A boolean state update plus login and logout outcomes, with failures giving an int code and
 * message.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface ILoginView {
    void updateLoginState(boolean isLogin);
    void onLoginSDKSuccess();
    void onLoginSDKFailed(int code, String msg);
    void onLogoutSDKSuccess();
    void onLogoutSDKFailed(int code, String msg);
}
