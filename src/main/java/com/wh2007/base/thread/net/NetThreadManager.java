/*
 * Starts one long-lived worker per queued runnable, hands it to WorkThreadManager.queueEvent and
 * records it in a single list guarded by one lock. The worker runs its registered runnables over
 * and over until it is stopped. The returned key identifies the worker for stopTask, which removes
 * the runnable and stops that worker, while release stops them all.
 */
package com.wh2007.base.thread.net;

import android.os.Process;
import android.text.TextUtils;

import com.wh2007.base.thread.work.WorkThreadManager;
import com.wh2007.open.utils.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 子线程管理
 */
public class NetThreadManager {


    /**
     * These prefixes are passed as the priority argument: single and double raise the worker
     * thread priority and shorten its pauses, and the priority string becomes the start of the
     * worker key.
     */
    public static final String PRI_SINGLE = "PRI_SINGLE_";
    public static final String PRI_DOUBLE = "PRI_DOUBLE_";
    public static final String PRI_NORMAL = "PRI_NORMAL_";

    /**
     * 创建线程
     */
    private LinkedList<Worker> workers = new LinkedList<>();

    private ReentrantLock lock = new ReentrantLock();

    /**
     * 任务添加类
     *
     * @param runnable runnable
     * @return String
     */
    public String queueTask(Runnable runnable, String priority) {

        // A null runnable throws instead of creating a worker with nothing to run.
        if (null == runnable) {
            throw new NullPointerException("Draw Runnable can't be null !");
        }

        // Any priority string is accepted here, but a null one later throws NullPointerException
        // when run switches on it.
        Worker worker = new Worker(priority);
        worker.addTask(runnable);
        // The worker is queued to run before it is added to workers.
        WorkThreadManager.queueEvent(worker);
        lock.lock();
        try {
            workers.add(worker);
        } finally {
            lock.unlock();
        }

        return worker.getKey();
    }


    /**
     * 退出所有线程
     */
    public void release() {
        // Each worker is told to stop and removed, leaving the list empty; the workers exit their
        // loops at their next check of running.
        lock.lock();
        try {
            Iterator<Worker> iterator = workers.iterator();

            while (iterator.hasNext()) {
                Worker h = iterator.next();
                if (null == h) {
                    iterator.remove();
                    continue;
                } else {
                    h.stop();
                    iterator.remove();
                }
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * 停止一个任务
     *
     * @param stopKey   key
     * @param stopImage runnable
     */
    public void stopTask(String stopKey, Runnable stopImage) {

        if (TextUtils.isEmpty(stopKey) || null == stopImage) {
            return;
        }

        lock.lock();
        try {
            Iterator<Worker> iterator = workers.iterator();
            while (iterator.hasNext()) {
                Worker h = iterator.next();
                if (null == h) {
                    iterator.remove();
                    continue;
                }
                // A matching worker is stopped and dropped even if removeTask leaves other
                // runnables in it.
                if (stopKey.equals(h.getKey())) {
                    h.removeTask(stopImage);
                    h.stop();
                    iterator.remove();
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * 优先级线程
     */
    class Worker implements Runnable {
        volatile String priority;
        volatile boolean running;
        LinkedList<Runnable> pending;
        LinkedList<Runnable> swap;
        ReentrantLock lock;
        final String key;
        private int count = 0;

        Worker(String priority) {
            running = true;
            pending = new LinkedList<>();
            swap = new LinkedList<>();
            lock = new ReentrantLock();
            this.priority = priority;
            key = priority + this.toString();
        }

        String getKey() {
            return key;
        }

        void stop() {
            running = false;
        }

        @Override
        public void run() {
            switch (priority) {
                case PRI_SINGLE:
                case PRI_DOUBLE:
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    break;
            }

            while (running) {
                lock.lock();
                try {
                    // pending is copied, not emptied, so every registered runnable runs again on
                    // each pass until it is removed.
                    swap.addAll(pending);
                } finally {
                    lock.unlock();
                }

                if (swap.isEmpty()) {
                    ThreadUtil.delay(20);
                    continue;
                }

                // count tallies runnables run, not passes; once it reaches 20 the loop resets it
                // and calls delay(3) instead of the usual 1 or 2, so with one runnable the longer
                // pause comes on every 20th pass.
                for (Runnable runnable : swap) {
                    count++;
                    runnable.run();
                }
                // Clearing swap stops the next copy from duplicating runnables.
                swap.clear();
                if (count >= 20) {
                    count = 0;
                    ThreadUtil.delay(3);
                    continue;
                }

                switch (priority) {
                    case PRI_SINGLE:
                    case PRI_DOUBLE:
                        ThreadUtil.delay(1);
                        break;
                    default:
                        ThreadUtil.delay(2);
                        break;
                }
            }
        }

        void addTask(Runnable runnable) {
            if (null != runnable) {
                lock.lock();
                try {
                    pending.add(runnable);
                } finally {
                    lock.unlock();
                }
            }
        }

        /**
         * Only the first equal occurrence is removed; stopTask stops the worker afterwards in any
         * case.
         */
        void removeTask(Runnable runnable) {
            lock.lock();
            try {
                pending.remove(runnable);
            } finally {
                lock.unlock();
            }
        }
    }
}
