/*
 * Thread pool that sends overflow to the reject handler through a bounded deque and re-enables
 * each finished WorkCommand so it can be queued again. Tasks go to core threads first, then the
 * deque, then extra threads up to the maximum, and finally the handler. Idle threads are kept for
 * 3 seconds.
 */
package com.wh2007.base.thread.feature;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 工作线程的线程池
 */
public class WorkThreadPoolExecutor2 extends ThreadPoolExecutor {

    // 空闲线程保留 3 秒
    WorkThreadPoolExecutor2(int corePoolSize, int maximumPoolSize, int queueCapacity, RejectedExecutionHandler handler) {
        this(corePoolSize, maximumPoolSize,
                3L, TimeUnit.SECONDS,
                queueCapacity,
                new DefaultThreadFactory(),
                handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Runs on the worker thread after run() returns or throws. Re-enabling through setEnabled
        // also stamps lastRunTime.
        if (r instanceof WorkCommand) {
            ((WorkCommand) r).setEnabled(true);
        }
    }

    WorkThreadPoolExecutor2(int corePoolSize,
                            int maximumPoolSize,
                            long keepAliveTime,
                            TimeUnit unit,
                            int queueCapacity,
                            ThreadFactory threadFactory,
                            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingDeque<>(queueCapacity), threadFactory, handler);
    }

    public static class DefaultThreadFactory implements ThreadFactory {
        int threadCount = 0;

        /**
         * Synchronized so each thread gets a distinct number: work-pool-thread-0,
         * work-pool-thread-1, and so on.
         */
        @Override
        public synchronized Thread newThread(final Runnable r) {
            final Thread thread = new Thread(r, "work-pool-thread-" + threadCount) {
                @Override
                public void run() {
                    super.run();
                }
            };
            threadCount++;

            return thread;
        }
    }
}
