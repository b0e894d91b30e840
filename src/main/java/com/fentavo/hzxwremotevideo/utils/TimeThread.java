package com.fentavo.hzxwremotevideo.utils;

import android.os.Handler;

/**
 * Sends message 1 to its handler every second until interrupted (ReceiveActivity's clock).
 */
public class TimeThread extends Thread {
    private Handler mHandler;

    public TimeThread(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            mHandler.sendEmptyMessage(1);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
