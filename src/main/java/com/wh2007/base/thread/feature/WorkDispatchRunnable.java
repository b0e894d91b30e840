/*
 * Single dispatch loop that keeps WorkCommands cycling through WorkThreadManager2's pool. Other
 * threads only append to the submitted, removed and rejected lists. Each pass of run() drains
 * those lists, and only the loop thread touches the retry and waiting caches. A command the pool
 * accepted stays in the waiting cache and is queued again on every later pass. That succeeds only
 * once its previous run has finished and re-enabled it; a command that could not be queued is kept
 * for retry.
 */
package com.wh2007.base.thread.feature;

import com.wh2007.base.thread.widget.ReentrantReadWriteList;
import com.wh2007.open.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 轮询调度
 *
 */
public class WorkDispatchRunnable implements Runnable, WorkHandlerListener {
    /**
     * 任务提交或添加的任务集合
     */
    private ReentrantReadWriteList<WorkCommand> submitted = new ReentrantReadWriteList<>();
    /**
     * 任务移除的任务集合
     */
    private ReentrantReadWriteList<WorkCommand> removed = new ReentrantReadWriteList<>();
    /**
     * 工作线程拒绝的任务
     */
    private ReentrantReadWriteList<WorkCommand> rejected = new ReentrantReadWriteList<>();

    /**
     * 正在等待执行任务的缓存
     */
    private ArrayList<WorkCommand> retryCommands = new ArrayList<>();

    /**
     * 正在等待结果返回的任务集合
     */
    private ArrayList<WorkCommand> waitingCommands = new ArrayList<>();

    /**
     * 调度线程是否存活
     */
    private volatile boolean alive = true;

    public WorkDispatchRunnable() {
        // Registering here routes pool rejections into this loop's rejected list.
        WorkThreadManager2.setWorkHandlerListener(this);
    }

    /**
     * Called only after the loop ends, on the dispatch thread.
     */
    private void clearQueues() {
        retryCommands.clear();
        retryCommands = null;

        waitingCommands.clear();
        waitingCommands = null;

        submitted.clear();
        submitted = null;

        removed.clear();
        removed = null;
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public void onReject(Runnable r) {
        // The pool's reject handler calls this on the thread that tried to queue the command,
        // usually the dispatch thread itself.
        if (r != null && r instanceof WorkCommand) {
            WorkCommand rejectRunnable = (WorkCommand) r;
            rejected.add(rejectRunnable);
        }
    }

    public void quit() {
        alive = false;
        WorkThreadManager2.setWorkHandlerListener(null);
    }

    /**
     * 重新递交已提交任务
     *
     * @param command WorkCommand
     * @return true 成功递交任务  false 递交任务失败
     */
    public boolean reSubmit(WorkCommand command) {
        boolean isSuccess = false;
        // Unlike submit, this accepts a disabled command and resets it to the initial state, so
        // its onInit runs again.
        if (command != null && !submitted.contains(command)) {
            // 添加进入任务执行队列
            submitted.add(command);
            if (removed.contains(command)) {
                removed.remove(command);
            }
            command.reset();
            isSuccess = true;
        }

        return isSuccess;
    }

    public void release(WorkCommand command) {
        // Only marks the command; onRelease runs the next time the pool runs it.
        if (command != null && command.getState() != WorkCommand.THREAD_STATE_DISABLE) {
            command.release();
        }
    }

    /**
     * 移除等待结果任务
     *
     * @param command WorkCommand
     */
    public void remove(WorkCommand command) {
        // If the command is in neither cache during the next pass, this removal is dropped at the
        // end of that pass.
        if (command != null && !removed.contains(command)) {
            removed.add(command);
            if (submitted.contains(command)) {
                submitted.remove(command);
            }
        }
    }

    @Override
    public void run() {
        ArrayList<WorkCommand> retryResults = new ArrayList<>();
        ArrayList<WorkCommand> waitingResults = new ArrayList<>();

        ArrayList<WorkCommand> rejectedCopy = new ArrayList<>();
        ArrayList<WorkCommand> submittedCopy = new ArrayList<>();
        ArrayList<WorkCommand> removedCopy = new ArrayList<>();

        while (alive) {
            // Each shared list is copied and then emptied of the copied items, so the pass works
            // only on local snapshots.
            rejectedCopy.addAll(rejected);
            rejected.removeAll(rejectedCopy);

            submittedCopy.addAll(submitted);
            submitted.removeAll(submittedCopy);

            removedCopy.addAll(removed);
            removed.removeAll(removedCopy);

            //将无法执行的任务添加至重试缓存
            for (WorkCommand r : rejectedCopy) {
                if (r == null) {
                    continue;
                }

                // queueEvent reports success even when the pool rejects a command, so a rejected
                // command first lands in waiting. Here it moves from waiting into retry.
                waitingCommands.remove(r);
                if (!retryCommands.contains(r)) {
                    retryCommands.add(r);
                }
            }

            // 重试待执行任务
            Iterator<WorkCommand> retryIterator = retryCommands.iterator();
            while (retryIterator.hasNext()) {

                WorkCommand r = retryIterator.next();
                // Every entry is taken out of the cache; only the result lists decide what is kept
                // for the next pass.
                retryIterator.remove();
                if (r == null || r.getState() == WorkCommand.THREAD_STATE_DISABLE) {
                    continue;
                }

                // 如果在移除列表中命中对象,释放该任务
                if (removedCopy.contains(r)) {
                    // A command that is both removed and cached is marked released and not queued,
                    // so it leaves both caches.
                    removedCopy.remove(r);
                    r.release();
                    continue;
                }

                //任务已在此处提交，不再作为新任务重复提交
                submittedCopy.remove(r);

                // Taking it out of submittedCopy first stops it from being queued twice in one
                // pass. queueEvent fails while the command is still queued or running, so a long
                // run moves it to retry until it finishes.
                if (WorkThreadManager2.queueEvent(r)) { //重试提交任务
                    // add(0, ...) prepends, so each pass reverses the order of the caches.
                    waitingResults.add(0, r);
                } else { //重试提交任务失败,再加入重试缓存
                    retryResults.add(0, r);
                }
            }

            // 重新提交等待结果的任务
            Iterator<WorkCommand> waitingIterator = waitingCommands.iterator();
            while (waitingIterator.hasNext()) {
                WorkCommand r = waitingIterator.next();
                waitingIterator.remove();
                if (r == null || r.getState() == WorkCommand.THREAD_STATE_DISABLE) {
                    continue;
                }

                // 如果在移除列表中命中对象,释放该任务
                if (removedCopy.contains(r)) {
                    removedCopy.remove(r);
                    r.release();
                    continue;
                }

                //任务已在此处提交，不再作为新任务重复提交
                submittedCopy.remove(r);

                if (WorkThreadManager2.queueEvent(r)) { //重试提交任务
                    waitingResults.add(0, r);
                } else { //重试提交任务失败,再加入重试缓存
                    retryResults.add(0, r);
                }
            }

            // 执行新任务添加
            for (WorkCommand r : submittedCopy) {
                // Only commands found in neither cache reach this point; a failed first attempt
                // goes to retry.
                if (r == null) {
                    continue;
                }

                if (WorkThreadManager2.queueEvent(r)) { //提交任务
                    waitingResults.add(0, r);
                } else { //提交任务失败,加入重试缓存
                    retryResults.add(0, r);
                }
            }

            //更新缓存数据,永远保证缓存的数据最新
            retryCommands.clear();
            // The results replace both caches wholesale.
            retryCommands.addAll(retryResults);

            waitingCommands.clear();
            waitingCommands.addAll(waitingResults);


            //清空临时存储列表
            submittedCopy.clear();
            removedCopy.clear();
            retryResults.clear();
            waitingResults.clear();

            rejectedCopy.clear();

            //空转
            ThreadUtil.delay(2);
        }

        clearQueues();
    }

    /**
     * 递交任务
     *
     * @param command WorkCommand
     * @return true 成功递交任务  false 递交任务失败
     */
    public boolean submit(WorkCommand command) {
        boolean isSuccess = false;

        if (command != null && command.getState() != WorkCommand.THREAD_STATE_DISABLE && !submitted.contains(command)) {
            //添加进入任务执行队列
            submitted.add(command);
            if (removed.contains(command)) {
                removed.remove(command);
            }
            isSuccess = true;
        }

        return isSuccess;
    }
}
