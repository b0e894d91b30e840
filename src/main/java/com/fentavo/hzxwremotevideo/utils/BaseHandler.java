/*
 * Holds its holder through a WeakReference and passes each message to the subclass along with that
 * holder and the message's data Bundle. A what of 0 is reserved for quitting a worker Looper:
 * beforeQuitLooper runs, the holder is dropped, the queue is cleared and the Looper quits. On the
 * main Looper, quit only clears pending messages and the holder; on any other Looper it takes the
 * what-0 path.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentavo.hzxwremotevideo.constant.IMsgWhat;
import com.wh2007.open.utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseHandler<T> extends Handler implements IMsgWhat{

    /**
     * Weak, so queued messages do not keep the holder alive; once it is cleared or collected,
     * ordinary messages are ignored.
     */
    private WeakReference<T> mHolder;

    private ReentrantLock mLock = new ReentrantLock();

    /**
     * One-slot Bundle cache that releaseBundle fills and obtainBundle empties, with both guarded
     * by mLock.
     */
    private Bundle mBundle;

    /**
     * 使用当前线程的looper。
     */
    public BaseHandler(T holder) {
        mHolder = new WeakReference<>(holder);
    }

    /**
     * 必须传递指定的子线程looper。
     */
    public BaseHandler(T holder, Looper looper) {
        super(looper);
        mHolder = new WeakReference<>(holder);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        T t = mHolder == null ? null : mHolder.get();
        // what == 0 表示退出looper
        if (msg.what == 0) {
            // The main Looper cannot be quit, so a what-0 message handled on the main thread
            // throws.
            if (ThreadUtil.isInMainThread()) {
                throw new IllegalStateException("you can't quit main looper !!!");
            }
            beforeQuitLooper(t);
            if (mHolder != null) {
                mHolder.clear();
                mHolder = null;
            }
            removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getLooper().quitSafely();
            } else {
                getLooper().quit();
            }
        } else {
            // Skips the message once the holder is gone, so subclasses never receive a null
            // holder.
            if (t == null)
                return;
            Bundle bundle = msg.getData();
            handleMessage(t, msg, bundle);
            // getData creates an empty Bundle when none was set, so a Bundle is always handed to
            // releaseBundle, which clears it and keeps it for reuse.
            releaseBundle(bundle);
        }
    }

    protected abstract void beforeQuitLooper(T holder);

    protected abstract void handleMessage(T holder, Message msg, Bundle bundle);

    public final void quitLooper() {
        sendEmptyMessage(0);
    }

    public final void quit() {
        // When called off the main thread, the clearing is posted so that it runs on the main
        // thread.
        if (getLooper() == Looper.getMainLooper()) {
            if (ThreadUtil.isInMainThread()) {
                quitEx();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        quitEx();
                    }
                });
            }
        } else {
            quitLooper();
        }
    }

    private void quitEx() {
        removeCallbacksAndMessages(null);
        if (mHolder != null) {
            mHolder.clear();
            mHolder = null;
        }
    }

    @SuppressWarnings("unused")
    public Bundle obtainBundle() {
        mLock.lock();
        try {
            Bundle b;
            if (mBundle != null) {
                b = mBundle;
                mBundle = null;
            } else {
                b = new Bundle();
            }
            return b;
        } finally {
            mLock.unlock();
        }
    }

    private void releaseBundle(Bundle bundle) {
        if (bundle != null) {
            mLock.lock();
            try {
                if (mBundle == null) {
                    mBundle = bundle;
                    mBundle.clear();
                }
            } finally {
                mLock.unlock();
            }
        }
    }
}
