/*
 * Gives each draw callback its own looping thread. queueDrawTask wraps the command in a new
 * DrawTask, lists it, starts it and returns its key. stopDrawTask stops and unlists the task with
 * that key. Until then, the loop calls the command again and again with short pauses.
 */
package com.wh2007.base.thread.draw;

import android.text.TextUtils;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.open.utils.DeviceUtil;
import com.wh2007.open.utils.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 静态线程的媒体绘制管理器
 *
 */
public class MediaDrawThreadManager {
    /**
     * volatile is needed for the double-checked locking below.
     */
    private volatile static MediaDrawThreadManager instance;

    /**
     * 任务列表
     */
    private LinkedList<DrawTask> tasks = new LinkedList<>();

    private ReentrantLock lock = new ReentrantLock();

    private MediaDrawThreadManager() {
    }

    /**
     * 获取实例
     */
    public static MediaDrawThreadManager getInstance() {
        if (instance == null) {
            synchronized (MediaDrawThreadManager.class) {
                if (instance == null) {
                    instance = new MediaDrawThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加 draw 绘制线程任务
     *
     * @param command Runnable
     * @return 承载该任务的线程的 key
     */
    public String queueDrawTask(Runnable command) {
        if (command == null) {
            throw new NullPointerException("Draw Runnable can't be null !");
        }

        lock.lock();
        try {
            // Nothing is reused: every call starts a new thread, even for a command that is
            // already queued.
            DrawTask task = new DrawTask();
            task.setTask(command);
            tasks.add(task);
            // 开启绘制线程任务
            WorkThreadManager.queueEvent(task);
            return task.getKey();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 关闭绘制线程的方法
     *
     * @param command Runnable
     */
    public void stopDrawTask(String key, Runnable command) {
        if (TextUtils.isEmpty(key) || command == null) {
            return;
        }

        // Beyond the null check, the command argument plays no part; the key alone picks the task.
        lock.lock();
        try {
            DrawTask task;
            Iterator<DrawTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                task = iterator.next();
                if (task == null) {
                    iterator.remove();
                    continue;
                }

                // 寻找当前任务线程
                if (key.equals(task.getKey())) {
                    // 停止任务线程
                    task.stop();
                    // 释放原有信息
                    iterator.remove();
                    // Stops at the first match; null entries met before it are pruned.
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * 线程操作类
     */
    class DrawTask implements Runnable {
        private Runnable task;
        // 注意，这里使用 volatile，用于多线程标识业务变量
        volatile boolean running = true;
        /**
         * DrawTask does not override toString, so the key is Object's class-name-and-hash string.
         */
        final String key = toString();
        private int runCount = 0;
        private ReentrantLock lock = new ReentrantLock();

        String getKey() {
            return key;
        }

        void stop() {
            running = false;
            // The command is cleared under the same lock that run() reads it with. A round that
            // already copied the command may still call it once.
            lock.lock();
            try {
                task = null;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            while (running) {
                Runnable _task;
                lock.lock();
                try {
                    // Reading under the lock and running outside it means stop and setTask never
                    // wait on a draw call.
                    _task = task;
                } finally {
                    lock.unlock();
                }

                if (_task == null) {
                    // 没有绘制任务，Sleep 线程给机会其他线程运行
                    ThreadUtil.delay(30);
                    continue;
                }

                // 直接运行任务
                _task.run();

                // This point is reached only if the command returned normally, because an
                // exception from it leaves run() and ends this thread's loop. Pauses are 20 ms on
                // every 20th round. On other rounds they are 10 ms where DeviceUtil.isAndroidM()
                // holds and 5 ms elsewhere.
                runCount++;
                // 每执行 20 轮多休眠一次
                if (runCount >= 20) {
                    runCount = 0;
                    ThreadUtil.delay(20);
                } else {
                    if (DeviceUtil.isAndroidM()) {
                        ThreadUtil.delay(10);
                    } else {
                        // 间隔 draw 绘制
                        ThreadUtil.delay(5);
                    }
                }
            }
        }

        /**
         * queueDrawTask calls this before the thread starts. On a running loop, it swaps the
         * command called in the next round.
         */
        void setTask(Runnable task) {
            lock.lock();
            try {
                this.task = task;
            } finally {
                lock.unlock();
            }
        }
    }
}
