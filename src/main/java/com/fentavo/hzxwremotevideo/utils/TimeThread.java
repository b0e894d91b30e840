package com.fentavo.hzxwremotevideo.utils;

import android.os.Handler;

/**
 * Sends message 1 to the handler once a second until interrupted; the screen shows the time on
 * it.
 */
public class TimeThread extends Thread {
    private final Handler handler;

    public TimeThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            handler.sendEmptyMessage(1);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
