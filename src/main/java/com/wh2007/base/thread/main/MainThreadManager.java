/*
 * Queues runnables onto the UI thread through one shared MainThreadExecutor, which drops null
 * runnables.
 */
package com.wh2007.base.thread.main;

/**
 * 主线程管理
 */
public class MainThreadManager {

    private static final MainThreadExecutor executor = new MainThreadExecutor();

    /**
     * 添加任务
     *
     * @param runnable runnable
     */
    public synchronized static void queueEvent(Runnable runnable) {
        executor.execute(runnable);
    }
}
