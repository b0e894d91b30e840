/*
 * Keeps long-lived worker loops that run their registered runnables over and over, in three pools
 * chosen by a tag. The single pool gives each runnable its own worker, the double pool packs up to
 * two runnables per running worker, and the normal pool caps its size at maxNormalThreads and then
 * shares workers. Each new worker is handed to WorkThreadManager.queueEvent, and queueTask returns
 * its key, which starts with the pool prefix. stopTask uses that prefix to pick the pool and its
 * lock, and release stops every worker.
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
@Deprecated
public class DNetThreadManager {


    /**
     * The prefixes are both the tag values queueTask accepts and the start of each worker key, so
     * stopTask can route a key back to its pool with startsWith.
     */
    public static final String PRI_SINGLE = "PRI_SINGLE_";
    public static final String PRI_DOUBLE = "PRI_DOUBLE_";
    public static final String PRI_NORMAL = "PRI_NORMAL_";


    /**
     * Upper bound on the size of normalTasks; once it is reached, normal runnables join existing
     * workers. With 0 or less the size check never passes, so the first normal task reaches
     * normalTasks.get(0) on an empty list and throws IndexOutOfBoundsException.
     */
    private int maxNormalThreads;

    /**
     * Each list is guarded only by the lock declared beside it; the three locks are never held
     * together, and release takes them one after another.
     */
    private LinkedList<PriorityWorker> singleTasks = new LinkedList<PriorityWorker>();
    private LinkedList<PriorityWorker> doubleTasks = new LinkedList<PriorityWorker>();
    private LinkedList<PriorityWorker> normalTasks = new LinkedList<PriorityWorker>();
    private ReentrantLock singleLock = new ReentrantLock();
    private ReentrantLock doubleLock = new ReentrantLock();
    private ReentrantLock normalLock = new ReentrantLock();

    public DNetThreadManager(int maxThreads) {
        maxNormalThreads = maxThreads;
    }

    /**
     * 任务添加类
     *
     * @param runnable runnable
     * @return String
     */
    public String queueTask(Runnable runnable, String tag) {

        // A null runnable throws here; addTask would otherwise ignore it and the caller would get
        // a key for a worker with nothing to run.
        if (null == runnable) {
            throw new NullPointerException("Draw Runnable can't be null !");
        }

        String key;
        // The tag must be non-null, because switching on a null String throws
        // NullPointerException; any tag other than the single and double prefixes, PRI_NORMAL
        // included, goes to the normal pool.
        switch (tag) {
            case PRI_SINGLE:
                key = queueSingleTask(runnable);
                break;
            case PRI_DOUBLE:
                key = queueDoubleTask(runnable);
                break;
            default:
                key = queueNormalTask(runnable);
                break;
        }

        return key;
    }

    /**
     * Always creates a fresh worker, so each single-priority runnable gets its own loop; the
     * worker is queued to run before it is recorded in singleTasks.
     */
    private String queueSingleTask(Runnable runnable) {
        PriorityWorker singleWorker = new PriorityWorker(PRI_SINGLE);
        singleWorker.addTask(runnable);
        WorkThreadManager.queueEvent(singleWorker);
        singleLock.lock();
        try {
            singleTasks.add(singleWorker);
        } finally {
            singleLock.unlock();
        }
        return singleWorker.getKey();
    }

    /**
     * The whole search and insert runs under doubleLock, so once one caller fills a worker to two
     * runnables the next caller sees that count and does not pick it.
     */
    private String queueDoubleTask(Runnable runnable) {
        doubleLock.lock();
        try {
            PriorityWorker worker = null;
            {
                Iterator<PriorityWorker> iterator = doubleTasks.iterator();

                while (iterator.hasNext()) {
                    PriorityWorker h = iterator.next();
                    // Null entries are pruned while scanning.
                    if (null == h) {
                        iterator.remove();
                        continue;
                    }
                    // Reuses the first still-running worker with fewer than two registered
                    // runnables; with workers holding 2 and 1, the second is picked and then holds
                    // 2.
                    if (2 > h.getPendingCount() && h.isRunning()) {
                        worker = h;
                        break;
                    }
                }
            }
            // No reusable worker was found, so a new one is created, queued to run and recorded.
            if (null == worker) {
                worker = new PriorityWorker(PRI_DOUBLE);
                worker.addTask(runnable);
                WorkThreadManager.queueEvent(worker);
                doubleTasks.add(worker);
            } else {
                worker.addTask(runnable);
            }

            return worker.getKey();
        } finally {
            doubleLock.unlock();
        }
    }


    /**
     * Fills the pool up to maxNormalThreads with one new worker per runnable, then adds further
     * runnables to existing workers.
     */
    private String queueNormalTask(Runnable runnable) {
        PriorityWorker worker;
        normalLock.lock();
        try {
            if (normalTasks.size() < maxNormalThreads) {
                worker = new PriorityWorker(PRI_NORMAL);
                worker.addTask(runnable);
                WorkThreadManager.queueEvent(worker);
                normalTasks.add(worker);
            } else {
                // The scan takes index i whenever the running value is still zero or larger than
                // that worker's count; counts 3, 1, 2 give running values 3 then 1, so index 1 is
                // chosen.
                int pending = 0;
                int selectWorker = 0;
                for (int i = 0; i < normalTasks.size(); i++) {
                    PriorityWorker p = normalTasks.get(i);
                    if (pending == 0 || pending > p.getPendingCount()) {
                        selectWorker = i;
                        pending = p.getPendingCount();
                    }
                }

                worker = normalTasks.get(selectWorker);
                worker.addTask(runnable);
            }

            // The returned key belongs to the chosen worker and is shared by every runnable on it,
            // so stopTask needs both the key and the runnable to remove just one.
            return worker.getKey();
        } finally {
            normalLock.unlock();
        }
    }

    /**
     * 退出所有线程
     */
    public void release() {
        // Each pool is drained under its own lock in turn: every worker is told to stop and
        // removed, leaving the lists empty, and the workers leave their loops at their next check
        // of running.
        normalLock.lock();
        try {
            Iterator<PriorityWorker> iterator = normalTasks.iterator();

            while (iterator.hasNext()) {
                PriorityWorker h = iterator.next();
                if (null == h) {
                    iterator.remove();
                    continue;
                } else {
                    h.stop();
                    iterator.remove();
                }
            }
        } finally {
            normalLock.unlock();
        }

        doubleLock.lock();
        try {
            Iterator<PriorityWorker> iterator = doubleTasks.iterator();

            while (iterator.hasNext()) {
                PriorityWorker h = iterator.next();
                if (null == h) {
                    iterator.remove();
                    continue;
                } else {
                    h.stop();
                    iterator.remove();
                }
            }
        } finally {
            doubleLock.unlock();
        }

        singleLock.lock();
        try {
            Iterator<PriorityWorker> iterator = singleTasks.iterator();

            while (iterator.hasNext()) {
                PriorityWorker h = iterator.next();
                if (null == h) {
                    iterator.remove();
                    continue;
                } else {
                    h.stop();
                    iterator.remove();
                }
            }
        } finally {
            singleLock.unlock();
        }
    }

    /**
     * 停止一个任务
     *
     * @param stopKey   key
     * @param stopImage runnable
     */
    public void stopTask(String stopKey, Runnable stopImage) {

        // An empty key or a null runnable does nothing.
        if (TextUtils.isEmpty(stopKey) || null == stopImage) {
            return;
        }
        Iterator<PriorityWorker> iterator;
        ReentrantLock lock;

        // The key prefix selects the pool and its lock; a key without the single or double prefix
        // is searched in the normal pool.
        if (stopKey.startsWith(PRI_SINGLE)) {
            lock = singleLock;
            lock.lock();
            iterator = singleTasks.iterator();
        } else if (stopKey.startsWith(PRI_DOUBLE)) {
            lock = doubleLock;
            lock.lock();
            iterator = doubleTasks.iterator();
        } else {
            lock = normalLock;
            lock.lock();
            iterator = normalTasks.iterator();
        }

        try {
            while (iterator.hasNext()) {
                PriorityWorker h = iterator.next();
                if (null == h) {
                    iterator.remove();
                    continue;
                }
                // Only the first worker with the matching key is touched; the runnable is removed,
                // and the worker is stopped and dropped only when it has no runnables left.
                if (stopKey.equals(h.getKey())) {
                    if (h.removeTask(stopImage) <= 0) {
                        h.stop();
                        iterator.remove();
                    }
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
    class PriorityWorker implements Runnable {
        /**
         * The priority is also the key prefix, and it selects the thread priority and the pause
         * lengths in run.
         */
        volatile String priority;
        volatile boolean running;
        /**
         * pending holds the registered runnables and is guarded by lock; swap is used only by the
         * loop thread, so runnables run without holding lock and addTask and removeTask can
         * proceed meanwhile.
         */
        LinkedList<Runnable> pending;
        LinkedList<Runnable> swap;
        ReentrantLock lock;
        final String key;
        /**
         * Counts loop passes that ran at least one runnable; only the loop thread touches it.
         */
        private int count = 0;

        PriorityWorker(String priority) {
            running = true;
            pending = new LinkedList<>();
            swap = new LinkedList<>();
            lock = new ReentrantLock();
            this.priority = priority;
            // The key joins the prefix with Object.toString of this worker.
            key = priority + this.toString();
        }

        String getKey() {
            return key;
        }

        int removeTask(Runnable runnable) {
            lock.lock();
            try {
                pending.remove(runnable);
                // Returns how many runnables remain; stopTask uses that to decide whether to stop
                // the worker.
                return pending.size();
            } finally {
                lock.unlock();
            }
        }

        boolean isRunning() {
            return running;
        }

        void stop() {
            running = false;
        }

        @Override
        public void run() {
            switch (priority) {
                case PRI_SINGLE:
                case PRI_DOUBLE:
                    // Single and double workers raise their own thread to Android's urgent-audio
                    // scheduling priority, while normal workers keep the priority they started
                    // with.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    break;
            }

            while (running) {
                lock.lock();
                try {
                    // pending is copied, not emptied, so each pass runs every registered runnable
                    // again until removeTask takes it out.
                    swap.addAll(pending);
                } finally {
                    lock.unlock();
                }

                // With nothing registered, the loop calls ThreadUtil.delay(20) and polls again.
                if (swap.isEmpty()) {
                    ThreadUtil.delay(20);
                    continue;
                }

                for (Runnable runnable : swap) {
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        // One failing runnable does not end the loop for the others.
                    }
                }
                // Clearing swap stops the next copy from duplicating runnables.
                swap.clear();

                // Every 20th productive pass calls delay(8) instead of the usual 3 for single and
                // double or 5 for normal; passes 1 to 19 use the short delay, and pass 20 resets
                // count to 0.
                count++;
                if (count >= 20) {
                    count = 0;
                    ThreadUtil.delay(8);
                } else {
                    switch (priority) {
                        case PRI_SINGLE:
                        case PRI_DOUBLE:
                            ThreadUtil.delay(3);
                            break;
                        default:
                            ThreadUtil.delay(5);
                            break;
                    }
                }
            }
        }

        /**
         * Null runnables are ignored.
         */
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
         * Reports the number of registered runnables, which the double and normal placement rules
         * compare.
         */
        int getPendingCount() {
            lock.lock();
            try {
                return pending.size();
            } finally {
                lock.unlock();
            }
        }
    }
}
