/*
 * Runs periodic background jobs on one lazily created single-threaded scheduled pool shared by all
 * callers, so a long run delays every other task. Both queueEvent overloads rebuild the pool after
 * shutDown, which makes scheduling possible again. All calls are synchronized on the class, so
 * pool creation and shutdown never interleave.
 */
package com.wh2007.base.thread.daemon;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 守护线程的调度管理类
 */
public class DaemonThreadManager {
    /**
     * 静态调度线程池
     */
    private static ScheduledExecutorService executor;

    /**
     * 入队列管理
     *
     * @param runnable 需要时行任务
     * @param delay    间隔时长
     */
    public synchronized static ScheduledFuture queueEvent(Runnable runnable, long delay) {
        ScheduledFuture taskFuture = null;
        // A null runnable or a delay of 0 or less schedules nothing and returns null, so callers
        // must check the result before cancelling it.
        if (runnable != null && 0 < delay) {
            // 创建一个定时任务线程池
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newScheduledThreadPool(1);
            }
            // 立即开始，按固定间隔重复执行
            taskFuture = executor.scheduleWithFixedDelay(runnable, 0, delay, TimeUnit.MILLISECONDS);
        }
        return taskFuture;
    }

    public synchronized static void shutDown() {
        if (executor != null && !executor.isShutdown()) {
            // Under the pool's default policy, periodic tasks that are already scheduled stop
            // after shutdown.
            executor.shutdown();
        }
        executor = null;
    }

    /**
     * 入队列管理
     *
     * @param runnable 需要时行任务
     * @param period   首次执行前的等待时长
     * @param delay    间隔时长
     */
    public synchronized static ScheduledFuture queueEvent(Runnable runnable, long period, long delay) {
        // period is the wait in ms before the first run, and delay is the gap between the end of
        // one run and the start of the next. With period 500 and delay 1000, the first run starts
        // at 500 ms and each later run starts 1000 ms after the previous one finishes.
        ScheduledFuture taskFuture = null;
        if (runnable != null && 0 < delay) {
            // 创建一个定时任务线程池
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newScheduledThreadPool(1);
            }
            // 等待 period 后开始，按固定间隔重复执行
            taskFuture = executor.scheduleWithFixedDelay(runnable, period, delay, TimeUnit.MILLISECONDS);
        }
        return taskFuture;
    }
}
