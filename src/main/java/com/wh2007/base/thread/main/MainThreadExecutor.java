/*
 * Posts each non-null command to a Handler on the main looper, so it runs later on the UI thread;
 * null commands are ignored.
 */
package com.wh2007.base.thread.main;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 主线程管理
 */
public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Executor interface
    @Override
    public void execute(Runnable command) {
        if (null != command) {
            handler.post(command);
        }
    }
}
