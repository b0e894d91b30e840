/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread. The
 * thread is created lazily and recreated after shutDown, and both methods are synchronized on the
 * class so creation and shutdown cannot interleave.
 */
package com.wh2007.base.thread.forward;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义子线程
 */
public class ForwardThreadManager {

    private static ExecutorService executor;

    /**
     * 添加任务
     *
     * @param runnable runnable
     */
    public synchronized static void queueEvent(Runnable runnable) {
        if (null != runnable) {
            if (null == executor || executor.isShutdown()) {
                // 未创建或已关闭时重新创建
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(runnable);
        }
    }

    /**
     * 销毁
     */
    public synchronized static void shutDown() {
        if (null != executor && !executor.isShutdown()) {
            executor.shutdown();
        }

        executor = null;
    }
}
