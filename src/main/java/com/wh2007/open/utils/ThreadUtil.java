/*
 * Static helpers for inspecting the current thread and for posting Runnables to the main thread or
 * to a given Handler or Looper. The posting methods log the first null input they find and return
 * false. Otherwise they post, with or without a delay, and return true; the two-argument forms
 * pass a delay of 0. delay blocks the calling thread instead of posting.
 */
package com.wh2007.open.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Description : 线程相关
 */
public class ThreadUtil {
    /**
     * 工具类不需要实体化对象
     */
    private ThreadUtil() {
    }

    //-----线程操作相关方法 start-----
    public static long getCurrentThreadID() {
        return Thread.currentThread().getId();
    }

    public static String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    /**
     * 当前是否是主线程
     */
    public static boolean isInMainThread() {
        // A thread without a Looper gets null from myLooper and so counts as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 判断某个方法是否是在主线程当中调用
     */
    public static void isInMainThread(String methodName) {
        boolean isInMianThread = Looper.getMainLooper() == Looper.myLooper();
        String TAG = "ThreadUtil";
        String message = methodName + " called in main thread: " + isInMianThread;
        // Logs at error level on every call, whether the flag is true or false.
        Log.e(TAG, message);
    }

    public static boolean runInUIThread(Runnable runnable) {
        return runInUIThread(runnable, 0);
    }

    /**
     * 在UI主线程执行
     */
    public static boolean runInUIThread(Runnable runnable, long delay) {
        boolean run = false;
        if (null == runnable) {
            Log.e("ThreadUtil", "runInUIThread failed, cause runnable is null !");
        } else {
            // A new main-looper Handler is made per call. A delay of 0 or less posts at once, and
            // true means the post was issued, not that the Runnable has run.
            Handler h = new Handler(Looper.getMainLooper());
            if (delay > 0) {
                h.postDelayed(runnable, delay);
            } else {
                h.post(runnable);
            }
            run = true;
        }
        return run;
    }

    public static boolean runInHandlerThread(Handler handler, Runnable runnable) {
        return runInHandlerThread(handler, runnable, 0);
    }

    /**
     * 在Handler对应的线程执行
     */
    public static boolean runInHandlerThread(Handler handler, Runnable runnable, long delay) {
        boolean run = false;
        // Checks run in the order handler, its looper, runnable; only the first failure is logged.
        if (null == handler) {
            Log.e("ThreadUtil", "runInHandlerThread failed, cause handler is null !");
        } else if (null == handler.getLooper()) {
            Log.e("ThreadUtil", "runInHandlerThread failed, cause looper is null !");
        } else if (null == runnable) {
            Log.e("ThreadUtil", "runInHandlerThread failed, cause runnable is null !");
        } else {
            if (delay > 0) {
                handler.postDelayed(runnable, delay);
            } else {
                handler.post(runnable);
            }
            run = true;
        }
        return run;
    }

    public static boolean runInHandlerThread(Looper looper, Runnable runnable) {
        return runInHandlerThread(looper, runnable, 0);
    }

    /**
     * 在Looper对应的线程执行
     */
    public static boolean runInHandlerThread(Looper looper, Runnable runnable, long delay) {
        boolean run = false;
        if (null == looper) {
            Log.e("ThreadUtil", "runInHandlerThread failed, cause looper is null !");
        } else if (null == runnable) {
            Log.e("ThreadUtil", "runInHandlerThread failed, cause runnable is null !");
        } else {
            // Wrapping the looper in a fresh Handler lets callers target a thread without keeping
            // a Handler of their own.
            Handler h = new Handler(looper);
            if (delay > 0) {
                h.postDelayed(runnable, delay);
            } else {
                h.post(runnable);
            }
            run = true;
        }
        return run;
    }

    public static void delay(long time) {
        // Times of 0 or less return at once. If interrupted, the sleep ends early, the exception
        // is printed and the thread's interrupt status stays cleared.
        if (time > 0) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    //-----线程操作相关方法 end-----
}
