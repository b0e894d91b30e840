/*
 * Static front for a single dispatch loop. start() runs a WorkDispatchRunnable on a single-thread
 * executor. submit, reSubmit, release and remove forward to that loop, and stop() ends it and
 * shuts the executor down. Every method is synchronized on the class. Calls are forwarded only
 * while the loop is alive; otherwise they are logged and return false.
 */
package com.wh2007.base.thread.feature;

import com.wh2007.open.utils.LoggerUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 工作线程的调度管理器
 *
 */
public class WorkDispatchManager {
    /**
     * 调度线程池
     */
    private static ExecutorService executor;
    /**
     * Each new dispatcher registers itself as WorkThreadManager2's rejection listener when it is
     * constructed.
     */
    private static WorkDispatchRunnable dispatcher;

    private WorkDispatchManager() {
    }

    /**
     * 重新执行递交任务
     *
     * @param command WorkCommand
     * @return true 成功递交任务  false 递交任务失败
     */
    public synchronized static boolean reSubmit(WorkCommand command) {
        boolean isSuccess = false;
        if (command != null) {
            // A null command returns false without logging.
            if (dispatcher != null && dispatcher.isAlive()) {
                isSuccess = dispatcher.reSubmit(command);
            } else {
                LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            }
        }
        return isSuccess;
    }

    public synchronized static boolean release(WorkCommand command) {
        boolean isSuccess = false;
        if (command != null) {
            if (dispatcher != null && dispatcher.isAlive()) {
                dispatcher.release(command);
                // true only means the call was forwarded. release skips commands that are already
                // disabled without reporting it.
                isSuccess = true;
            } else {
                LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            }
        }
        return isSuccess;
    }

    public synchronized static boolean remove(WorkCommand command) {
        boolean isSuccess = false;
        if (command != null) {
            if (dispatcher != null && dispatcher.isAlive()) {
                dispatcher.remove(command);
                // Likewise, this returns true even if the command was already marked for removal.
                isSuccess = true;
            } else {
                LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            }
        }
        return isSuccess;
    }

    public synchronized static void start() {
        // start may be called repeatedly or after stop. It replaces only a shut-down executor or a
        // dead dispatcher.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        if (dispatcher == null || !dispatcher.isAlive()) {
            dispatcher = new WorkDispatchRunnable();
            executor.execute(dispatcher);
        }
    }

    public synchronized static void stop() {
        if (dispatcher != null) {
            // quit clears the loop flag, so the loop leaves after its current pass and clears its
            // queues. shutdown then lets that last pass finish.
            dispatcher.quit();
        }

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // Dropping both references lets the next start build fresh ones.
        dispatcher = null;
        executor = null;
    }

    /**
     * 递交任务
     *
     * @param command WorkCommand
     * @return true 成功递交任务  false 递交任务失败
     */
    public synchronized static boolean submit(WorkCommand command) {
        boolean isSuccess = false;
        if (command != null) {
            if (dispatcher != null && dispatcher.isAlive()) {
                isSuccess = dispatcher.submit(command);
            } else {
                LoggerUtil.e("WorkDispatchManager", new String[]{"WorkDispatchManager has not been started! pls to call method 'WorkDispatchManager.start()' first!"});
            }
        }
        return isSuccess;
    }
}
