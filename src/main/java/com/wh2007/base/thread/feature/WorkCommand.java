/*
 * Base class for pool jobs with a small lifecycle. The first run calls onInit and then onRunning,
 * and later runs call onRunning. A run after release() calls onRelease once and then marks the
 * command disabled. The enabled flag and the last-run time, set by the pool code through
 * setEnabled, decide whether the command may be queued again. All state goes through one lock, and
 * run() routes any exception to onError.
 */
package com.wh2007.base.thread.feature;

import com.wh2007.open.utils.LoggerUtil;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 工作线程的任务对象
 *
 */
public abstract class WorkCommand implements Runnable {
    //线程优先级,数值越小,优先级高,值范围为-20到19(只是理论上)
    public static final int THREAD_PRIORITY_DEFAULT = 0;
    public static final int THREAD_PRIORITY_AUDIO = -19;
    public static final int THREAD_PRIORITY_DISPLAY = -4;
    public static final int THREAD_PRIORITY_VIDEO = -8;

    public static final int THREAD_STATE_RUNNING = 0;
    public static final int THREAD_STATE_RELEASE = 1;
    public static final int THREAD_STATE_DISABLE = 2;
    public static final int THREAD_STATE_INITIAL = -1;

    private ReentrantLock lock = new ReentrantLock();
    private boolean enabled = true;
    private long delay = 0;
    private long lastRunTime = 0;
    private int priority = THREAD_PRIORITY_DEFAULT;
    private int state = THREAD_STATE_INITIAL;
    private Exception error = null;

    private void setState(int state) {
        lock.lock();
        try {
            this.state = state;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 设置线程的优先级
     */
    private void applyThreadPriority() {
        // Sets the priority of whichever pool thread is running the command, at the start of each
        // run.
        android.os.Process.setThreadPriority(priority);
    }

    boolean isReady() {
        lock.lock();
        try {
            // Example: with delay 100 and lastRunTime 1000, a check at 1050 gives 50 < 100, so the
            // command is not ready. With a delay of 0 the time test never fails, so readiness
            // depends only on enabled.
            if (!enabled || (System.currentTimeMillis() - lastRunTime) < delay) {
                return false;
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 重置状态 ,等待再次进入调度
     */
    void reset() {
        lock.lock();
        try {
            this.state = THREAD_STATE_INITIAL;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 释放 清理资源 ,等待销毁
     */
    void release() {
        lock.lock();
        try {
            this.state = THREAD_STATE_RELEASE;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void run() {
        try {
            applyThreadPriority();

            // Queueing disables a command before handing it to the pool. A command that still
            // reads as ready here did not come through that path, so it is logged and skipped.
            if (isReady()) {
                LoggerUtil.e("WorkCommand", new String[]{"error command：" + WorkCommand.this.getClass().getSimpleName()});
                return;
            }

            int curState = getState();
            switch (curState) {
                // The case falls through, so a fresh command runs onInit and onRunning in the same
                // call.
                case THREAD_STATE_INITIAL:
                    onInit();
                    setState(THREAD_STATE_RUNNING);
                case THREAD_STATE_RUNNING:
                    onRunning();
                    break;
                // This case falls into default, so onRelease runs once and later runs do nothing
                // while the state is DISABLE.
                case THREAD_STATE_RELEASE:
                    onRelease();
                    setState(THREAD_STATE_DISABLE);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.error = e;
        } finally {
            // error is cleared after onError, so the next run starts without it.
            if (error != null) {
                onError(error);
                error = null;
            }
        }
    }

    void setEnabled(boolean enabled) {
        lock.lock();
        try {
            this.enabled = enabled;
            // Enabling stamps lastRunTime, which starts the delay window that isReady checks.
            // Disabling resets the delay to 0.
            if (enabled) {
                this.lastRunTime = System.currentTimeMillis();
            } else {
                this.delay = 0;
            }
        } finally {
            lock.unlock();
        }
    }

    int getState() {
        lock.lock();
        try {
            return this.state;
        } finally {
            lock.unlock();
        }
    }

    protected void onError(Exception error) {
        LoggerUtil.e("WorkCommand", new String[]{"error command with case：" + error.getMessage()});
    }

    protected abstract void onInit();

    protected abstract void onRunning();

    protected abstract void onRelease();
}
