/*
 * Runs work tasks on a pool with no idle core threads and a SynchronousQueue. Each submitted task
 * goes straight to a thread, and a new thread is started up to maxTasks. Once maxTasks threads are
 * busy, further submissions go to the supplied RejectedExecutionHandler.
 */
package com.wh2007.base.thread.work;

import app.runtime.AppContextHolder;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Read by the factory for thread names; nothing shown here changes it.
     */
    public static AtomicInteger THREAD_NUM = new AtomicInteger();

    WorkThreadPoolExecutor(int maxTasks,
                           RejectedExecutionHandler handler) {
        // Idle threads are kept for 30 seconds, or for 0 seconds in debug mode.
        super(0,
                maxTasks,
                AppContextHolder.isDebug() ? 0L : 30L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new DefaultThreadFactory(),
                handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    /**
     * Builds the named threads the pool runs its tasks on.
     */
    public static class DefaultThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "WTM-" + THREAD_NUM.get()) {
                @Override
                public void run() {
                    super.run();
                }
            };
        }
    }
}
