/*
 * Two success/failure pairs; the first success hands over an untyped Object.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface ILoginInterface {
    void onSuccess(Object object);
    void onFailed(String msg);
    void onSuccessCode(String code);
    void onFailedCode(String msg);
}
