/*
 * Spreads draw callbacks over as few looping threads as possible. Each DrawTask thread holds up to
 * drawTaskLoad commands and calls all of them in every round. queueDrawTask puts a command on the
 * first running thread with room, or starts a new one, and returns that thread's key. stopDrawTask
 * takes a command off the thread with that key and ends the thread once it holds none. The
 * manager's lock guards the thread list, and each DrawTask has its own lock for its command list,
 * so adds and removes never wait for a drawing round.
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
 * 动态线程的媒体绘制管理器
 *
 */
public class DMediaDrawThreadManager {
    /**
     * 任务加载量，显示任务的默认值为 2
     */
    private static volatile short drawTaskLoad = 2;

    /**
     * volatile is needed for the double-checked locking below, so no thread sees a partly built
     * instance.
     */
    private volatile static DMediaDrawThreadManager instance;

    /**
     * 任务列表
     */
    private LinkedList<DrawTask> tasks = new LinkedList<>();

    private ReentrantLock lock = new ReentrantLock();

    private DMediaDrawThreadManager() {
    }

    /**
     * 获取实例
     */
    public static DMediaDrawThreadManager getInstance() {
        if (instance == null) {
            synchronized (DMediaDrawThreadManager.class) {
                if (instance == null) {
                    instance = new DMediaDrawThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置每个线程的任务加载量，取值范围为 1 到 4，超出范围时取边界值
     *
     * @param load
     */
    public static void setDrawTaskLoad(short load) {
        // Clamps the load to 1..4: -3 and 0 become 1, 7 becomes 4, and 3 stays 3. Lowering the
        // limit only blocks new adds; threads already holding more commands keep them.
        if (load <= 0) {
            load = 1;
        }
        drawTaskLoad = 5 <= load ? 4 : load;
    }

    /**
     * 动态添加 draw 绘制线程任务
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
            DrawTask existTask;
            DrawTask task;
            // 寻找目前的有空间的线程
            Iterator<DrawTask> iterator = tasks.iterator();
            // Example with load 2: the first command starts thread A, and the second joins A. The
            // third finds A full, because addTask returns 0, so it starts thread B.
            while (iterator.hasNext()) {
                task = iterator.next();
                // Stopped threads are skipped, so a command never joins a loop that is about to
                // exit.
                if (task != null && task.isRunning()) {
                    // 如果存在有空间的线程，并且成功绑定了任务，那么直接返回
                    if (task.addTask(command) != 0) {
                        existTask = task;
                        return existTask.getKey();
                    }
                }
            }

            // 说明没有存在多余的线程，需要额外创建线程
            DrawTask newTask = new DrawTask();
            // The new thread's list is empty and the load is at least 1, so this add cannot be
            // refused.
            newTask.addTask(command);
            // The thread is listed before it starts, so a later queueDrawTask can join it and
            // stopDrawTask can find it by key.
            tasks.add(newTask);
            // 开启新线程
            WorkThreadManager.queueEvent(newTask);
            return newTask.getKey();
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
        // An empty key or a null command is ignored without any error.
        if (TextUtils.isEmpty(key) || command == null) {
            return;
        }

        lock.lock();
        try {
            DrawTask task;
            Iterator<DrawTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                task = iterator.next();
                // Null entries are pruned while scanning.
                if (task == null) {
                    iterator.remove();
                    continue;
                }

                // 寻找当前任务线程
                if (key.equals(task.getKey())) {
                    // 任务线程移除任务
                    int taskCount = task.removeTask(command);
                    // 如果线程内任务没有了，释放当前线程
                    if (taskCount <= 0) {
                        // The loop exits at its next check. Because the thread also leaves tasks,
                        // later calls with this key find nothing.
                        task.stop();
                        // 释放原有信息
                        iterator.remove();
                    }
                    // Only the first thread with a matching key is examined.
                    return;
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
        int runCount = 0;
        // 注意，这里使用 volatile，用于多线程标识业务变量
        volatile boolean running = true;
        /**
         * DrawTask does not override toString, so the key is Object's class-name-and-hash string,
         * taken once at construction.
         */
        final String key = toString();
        /**
         * pendingTasks is shared with addTask and removeTask under the lock. executingTasks is
         * touched only by the loop thread.
         */
        LinkedList<Runnable> pendingTasks = new LinkedList<>();
        LinkedList<Runnable> executingTasks = new LinkedList<>();
        ReentrantLock lock = new ReentrantLock();

        String getKey() {
            return key;
        }

        boolean isRunning() {
            return running;
        }

        void stop() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                lock.lock();
                // Copying under the lock and running outside it means add and remove never wait
                // for a round. A command removed during a round still runs once in that round.
                try {
                    // 正在执行队列拿到最新数据
                    executingTasks.addAll(pendingTasks);
                } finally {
                    lock.unlock();
                }

                if (executingTasks.isEmpty()) {
                    // 没有绘制任务，Sleep 线程给机会其他线程运行
                    ThreadUtil.delay(30);
                    continue;
                }

                // 逐个执行队列内正在执行的任务
                for (Runnable task : executingTasks) {
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                        // One failing command does not end the loop for the others.
                    }
                }

                // 清理临时队列数据
                executingTasks.clear();

                // Pauses are 10 ms on every 20th round. On other rounds they are 10 ms where
                // DeviceUtil.isAndroidM() holds and 5 ms elsewhere.
                runCount++;
                // 每执行 20 轮多休眠一次
                if (runCount >= 20) {
                    runCount = 0;
                    ThreadUtil.delay(10);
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
         * 移除任务
         *
         * @return 当前绑定任务数量
         */
        int removeTask(Runnable command) {
            lock.lock();
            try {
                // remove drops only the first equal entry. The returned size tells stopDrawTask
                // whether to end the thread.
                pendingTasks.remove(command);
                return pendingTasks.size();
            } finally {
                lock.unlock();
            }
        }

        /**
         * 增加任务
         *
         * @param command Runnable
         * @return 加入后的任务数量，未加入时为 0
         */
        int addTask(Runnable command) {
            int result = 0;
            if (command != null) {
                lock.lock();
                try {
                    // drawTaskLoad is read on each call, so all threads share the limit and a
                    // change applies at the next add. A full list returns 0, which queueDrawTask
                    // treats as a refusal.
                    if (pendingTasks.size() < drawTaskLoad) {
                        // 加入临时队列
                        pendingTasks.add(command);
                        result = pendingTasks.size();
                    }
                } finally {
                    lock.unlock();
                }
            }
            return result;
        }
    }
}
