/*
 * One success/failure pair, both methods passing a single String.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IModifyInterface {
    void onSuccess(String code);
    void onFailed(String msg);
}
