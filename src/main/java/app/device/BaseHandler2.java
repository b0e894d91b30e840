/*
 * Base Handler that holds its owner only through a WeakReference and passes each message, with its
 * data Bundle, to a typed handleMessage. Message code 0 is reserved. On a background looper it
 * runs beforeQuitLooper, drops the owner and pending messages, and quits the looper; quitLooper
 * uses this to end a worker thread. While interception is on, only codes added through ignore are
 * delivered, and regard and regardAll remove them again. After each delivery the message's Bundle
 * is cleared and cached for obtainBundle, and mLock guards the flag, the code list and that cache.
 */
package app.device;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wh2007.open.utils.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseHandler2<T> extends Handler {

    /**
     * Holds at most one cleared Bundle for obtainBundle to hand out.
     */
    private Bundle mBundle;

    private WeakReference<T> mHolder;

    private boolean mIntercept;

    /**
     * These codes are still delivered while mIntercept is true; ignore keeps them free of
     * duplicates.
     */
    private ArrayList<Integer> mListWhite;

    private ReentrantLock mLock;

    public BaseHandler2(T holder) {
        this.mIntercept = false;
        this.mListWhite = new ArrayList<>();
        this.mLock = new ReentrantLock();
        mHolder = new WeakReference<>(holder);
    }

    public BaseHandler2(T holder, Looper looper) {
        super(looper);
        this.mIntercept = false;
        this.mListWhite = new ArrayList<>();
        this.mLock = new ReentrantLock();
        mHolder = new WeakReference<>(holder);
    }

    private void releaseHolder() {
        removeCallbacksAndMessages(null);
        if (mHolder != null) {
            mHolder.clear();
            mHolder = null;
        }
    }

    protected abstract void beforeQuitLooper(T holder);

    protected abstract void handleMessage(T holder, Message msg, Bundle data);

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        T holder = null;
        if (mHolder != null) {
            holder = mHolder.get();
        }
        // Code 0 means quit, so subclasses must not use it for their own messages.
        if (msg.what == 0) {
            // The main looper is never quit; the quit message is only logged and dropped.
            if (ThreadUtil.isInMainThread()) {
                Log.e("BaseHandler", "you can't quit main looper !!!");
                return;
            }
            // holder can already be null here if the owner has been garbage collected.
            beforeQuitLooper(holder);
            if (mHolder != null) {
                mHolder.clear();
                mHolder = null;
            }
            // Pending messages are removed first, so quitSafely has nothing queued left to run.
            removeCallbacksAndMessages(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getLooper().quitSafely();
            } else {
                getLooper().quit();
            }
            return;
        }

        // Example: with intercept on and only code 5 passed to ignore, a message with code 3 is
        // dropped and code 5 is delivered. Once the owner has been collected, every message is
        // dropped.
        if (holder == null || isIntercept() && !isIgnored(msg.what)) {
            return;
        }
        Bundle bundle = msg.getData();
        handleMessage(holder, msg, bundle);
        // A subclass must not keep this Bundle after handleMessage returns, because it is cleared
        // and may be handed out again by obtainBundle.
        recycleBundle(bundle);
    }


    public void ignore(int what) {
        mLock.lock();
        try {
            Iterator<Integer> iterator = mListWhite.iterator();
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                // Any existing entry is removed before the add, so each code is stored once.
                if (value == null || value == what) {
                    iterator.remove();
                }
            }
            mListWhite.add(what);
        } finally {
            mLock.unlock();
        }

    }

    public boolean isIgnored(int what) {
        mLock.lock();
        try {
            if (mListWhite.isEmpty()) {
                return false;
            }
            Iterator<Integer> iterator = mListWhite.iterator();
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                if (value == null) {
                    iterator.remove();
                } else if (value == what) {
                    return true;
                }
            }
            return false;
        } finally {
            mLock.unlock();
        }
    }

    public boolean isIntercept() {
        mLock.lock();
        try {
            return mIntercept;
        } finally {
            mLock.unlock();
        }
    }

    public Bundle obtainBundle() {
        Bundle bundle;
        mLock.lock();
        try {
            if (mBundle != null) {
                bundle = mBundle;
                mBundle = null;
            } else {
                bundle = new Bundle();
            }
            return bundle;
        } finally {
            mLock.unlock();
        }

    }

    public final void quit() {
        // A handler on the main looper only releases its holder and pending messages. When called
        // from another thread, the release is posted so that it runs on the main thread.
        if (getLooper() == Looper.getMainLooper()) {
            if (ThreadUtil.isInMainThread()) {
                releaseHolder();
            } else {
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                releaseHolder();
                            }
                        }
                );
            }
            return;
        }
        quitLooper();
    }

    /**
     * Code 0 is handled on the looper thread after the messages already queued ahead of it.
     */
    public final void quitLooper() {
        sendEmptyMessage(0);
    }

    public void regard(int what) {
        mLock.lock();
        try {
            Iterator<Integer> iterator = mListWhite.iterator();
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                if (value == null || value == what) {
                    iterator.remove();
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    public void regardAll() {
        mLock.lock();
        try {
            mListWhite.clear();
        } finally {
            mLock.unlock();
        }
    }

    public void setIntercept(boolean intercept) {
        mLock.lock();
        try {
            mIntercept = intercept;
        } finally {
            mLock.unlock();
        }
    }

    private void recycleBundle(Bundle bundle) {
        if (bundle != null) {
            mLock.lock();
            try {
                // If a Bundle is already cached, this one is not kept.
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
