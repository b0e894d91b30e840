package com.wh2007.base.thread.work;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs each task on a thread of its own from the pool: the tasks are mostly endless loops, so none
 * may wait behind another (WorkThreadManager2 queues them instead).
 */
public class WorkThreadManager {
    private static final int maxTasks = 256;

    private static final WorkThreadPoolExecutor executor = new WorkThreadPoolExecutor(maxTasks, new ThreadPoolExecutor.AbortPolicy());

    /**
     * @param command 要执行的任务
     * @return 是否已交给线程池执行
     */
    public static boolean queueEvent(Runnable command) {
        if (command == null) {
            return false;
        }
        WorkThreadPoolExecutor.THREAD_NUM.incrementAndGet();
        executor.execute(command);
        return true;
    }
}
