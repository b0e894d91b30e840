/*
 * Keeps one static instance whose Handler posts Runnables to the Looper of the thread that called
 * initInstance.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.os.Handler;

public class BackgroundTasks {

    private static BackgroundTasks instance;

    private Handler mHandler;

    public BackgroundTasks() {
        mHandler = new android.os.Handler();
    }

    public void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    public static BackgroundTasks getInstance() {
        // Returns null until initInstance has run.
        return instance;
    }

    public static void initInstance() {
        instance = new BackgroundTasks();
    }

}
