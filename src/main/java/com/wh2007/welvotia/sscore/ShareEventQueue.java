/*
 * Holds two queues, each guarded by its own lock, that pass work from session-control callers to
 * the decode worker: control messages, which the worker takes all at once, and frame records,
 * which it takes one at a time. Because the locks are separate, posting a message never waits on
 * frame work. Enqueuing with force set first drops every waiting frame and returns each body to
 * the per-id H.264 byte pool.
 */
package com.wh2007.welvotia.sscore;

import android.os.Message;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.control.BaseControl;
import com.wh2007.include.data.Record;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

class ShareEventQueue implements BaseControl {

    /**
     * messageLock guards messages and frameLock guards frames. No method here holds both, so this
     * class needs no lock order.
     */
    ReentrantLock messageLock = new ReentrantLock();
    ReentrantLock frameLock = new ReentrantLock();

    // 消息队列
    LinkedList<Message> messages = new LinkedList<>();

    // 帧队列
    LinkedList<Record> frames = new LinkedList<>();

    /**
     * 添加消息
     *
     * @param message 消息体
     */
    void postMessage(Message message) {
        messageLock.lock();
        try {
            messages.add(message);
        } finally {
            messageLock.unlock();
        }
    }

    /**
     * Copies every pending message and empties the queue in one locked step. A message posted at
     * the same time lands in this batch or in the next one, so none is lost. Returns null, not an
     * empty list, when nothing is pending.
     */
    LinkedList<Message> takeMessages() {
        messageLock.lock();
        try {
            if (messages == null || messages.isEmpty()) {
                return null;
            }

            LinkedList<Message> messageList = new LinkedList<>();
            messageList.addAll(messages);

            messages.clear();
            return messageList;
        } finally {
            messageLock.unlock();
        }
    }

    Record pollFrame() {
        frameLock.lock();
        try {
            if (frames == null || frames.isEmpty()) {
                return null;
            }
            return frames.remove();
        } finally {
            frameLock.unlock();
        }
    }

    /**
     * 包含指定消息
     *
     * @param which 消息类型
     * @return 是否包含
     */
    boolean hasMessage(int which) {
        messageLock.lock();
        try {
            if (messages == null || messages.isEmpty()) {
                return false;
            }

            for (Message message : messages) {
                if (message.what == which) {
                    return true;
                }
            }
        } finally {
            messageLock.unlock();
        }
        return false;
    }

    void enqueueFrame(long id, Record record, boolean force) {
        frameLock.lock();
        try {
            // 需要时清空帧缓存
            if (force) {
                // Each dropped record's body goes back to the pool keyed by id. Null entries are
                // simply removed.
                Iterator<Record> iterator = frames.iterator();
                while (iterator.hasNext()) {
                    Record old = iterator.next();
                    if (old == null) {
                        iterator.remove();
                    } else {
                        ByteArrayPoolManager.getInstance().release(
                                "pool_key_data_h264_" + id, old.body);

                        iterator.remove();
                    }
                }
            }

            // 添加待解码帧
            frames.add(record);
        } finally {
            frameLock.unlock();
        }
    }

    void clearFrames() {
        frameLock.lock();
        try {
            if (frames != null) {
                frames.clear();
            }
        } finally {
            frameLock.unlock();
        }
    }
}
