package com.wh2007.base.thread.feature;

/**
 * 工作线程的队列状态监听器
 *
 */
public interface WorkHandlerListener {
    /**
     * 某个任务被拒绝
     *
     * @param r Runnable
     */
    void onReject(Runnable r);
}
