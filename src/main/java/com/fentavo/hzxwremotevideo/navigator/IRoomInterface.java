/*
 * Reports a send outcome as a boolean flag plus a message.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IRoomInterface {
    void onSendState(boolean isSuccess, String msg);
}
