/*
 * Two success/failure pairs, with all four methods taking a single String.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IRefundInterface {
    void refundSuccess(String msg);
    void refundFailed(String msg);
    void onSuccessCode(String code);
    void onFailedCode(String msg);
}
