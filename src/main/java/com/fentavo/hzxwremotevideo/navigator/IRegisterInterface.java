/*
 * Two success/failure pairs whose four methods each take one String argument.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IRegisterInterface {
    void onSuccessRegister(String msg);
    void onFailedRegister(String msg);
    void onSuccessCode(String code);
    void onFailedCode(String msg);
}
