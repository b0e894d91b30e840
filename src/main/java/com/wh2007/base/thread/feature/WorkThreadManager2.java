/*
 * Owns one process-wide thread pool and the rule that a WorkCommand is in the pool at most once at
 * a time. queueEvent disables a ready command before handing it over, and the pool re-enables it
 * after the run or on rejection. Pool size comes from the CPU count: 4 CPUs give 8 core threads,
 * up to 32 threads and a queue of 8, while 12 CPUs give 12, 48 and 12. Rejections go to the
 * registered listener.
 */
package com.wh2007.base.thread.feature;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 工作线程管理
 *
 */
public class WorkThreadManager2 {
    //cpu核心数
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    //核心线程数
    private static final int corePoolSize = (cpuCount < 8) ? (cpuCount * 2) : cpuCount;
    //最大线程数
    private static final int maximumPoolSize = corePoolSize * 4;
    //线程池任务列队容量
    private static final int queueCapacity = corePoolSize;

    /**
     * A single handler instance is kept so setWorkHandlerListener can swap its listener at any
     * time.
     */
    private static final CommandRejectHandler rejectHandler = new CommandRejectHandler();
    //线程池
    private static final WorkThreadPoolExecutor2 executor = new WorkThreadPoolExecutor2(corePoolSize, maximumPoolSize, queueCapacity, rejectHandler);

    static {
        //设置没有新任务时,核心线程是否删除
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 线程预处理
     */
    public synchronized static void preStartAllCoreThreads() {
        // Starts every core thread ahead of use. With core timeout enabled in the static block,
        // they still end after 3 s idle.
        executor.prestartAllCoreThreads();
    }

    /**
     * 将任务加入执行队列
     *
     * @param command 要执行的任务
     * @return 是否已交给线程池执行
     */
    public synchronized static boolean queueEvent(Runnable command) {
        boolean isSuccess = false;
        if (command != null) {
            if (command instanceof WorkCommand) {
                WorkCommand _command = (WorkCommand) command;
                // A command that is disabled, meaning still queued or running, is refused and
                // false is returned.
                if (_command.isReady()) {
                    _command.setEnabled(false);
                    executor.execute(command);
                    // This is true even when the pool rejected the command, because the handler
                    // does not throw.
                    isSuccess = true;
                }
            } else {
                executor.execute(command);
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * 添加工作线程对象状态的监听器
     *
     * @param listener WorkHandlerListener
     */
    public synchronized static void setWorkHandlerListener(WorkHandlerListener listener) {
        rejectHandler.setListener(listener);
    }

    /**
     * 工作线程的拒绝任务操作类
     */
    static class CommandRejectHandler implements RejectedExecutionHandler {
        private WorkHandlerListener listener;

        public void setListener(WorkHandlerListener listener) {
            this.listener = listener;
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (r instanceof WorkCommand) {
                ((WorkCommand) r).setEnabled(true);
            }
            // With no listener, a rejected command is only re-enabled and a rejected plain
            // Runnable is dropped.
            if (listener != null) {
                if (r instanceof WorkCommand) {
                    listener.onReject(r);
                } else {
                    if (!WorkThreadManager2.executor.isShutdown()) {
                        // Plain Runnables are run on the calling thread while the pool is full.
                        r.run();
                    }
                }
            }
        }
    }

}
