/*
 * Two methods, each taking an int mode and returning nothing.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IPopupInterface {
    void onFinishActivity(int mode);
    void onAgreePremission(int mode);
}
