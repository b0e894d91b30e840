/*
 * One method taking a single String, with no return value.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface TimeNavigator {
    void getReceiverTime(String msg);
}
