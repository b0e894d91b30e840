/*
 * Holds two independent FIFO lists, one of Android Messages and one of decoded Records, each
 * guarded by its own ReentrantLock so threads can add and remove concurrently. Messages are taken
 * in one batch, while frames are polled one at a time from the head. RenderAdapter extends this
 * class and overrides the frame methods with capacity limits and pacing.
 */
package com.wh2007.media.videocore;

import android.os.Message;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.control.BaseControl;
import com.wh2007.include.data.Record;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

class MessageFrameQueue implements BaseControl {
    /**
     * Guards messages only; frame operations use frameLock, so message and frame traffic do not
     * block each other.
     */
    ReentrantLock messageLock = new ReentrantLock();
    ReentrantLock frameLock = new ReentrantLock();

    LinkedList<Message> messages;

    LinkedList<Record> frames;

    String tag;

    MessageFrameQueue(String tag) {
        this.tag = tag;
        messages = new LinkedList<>();
        frames = new LinkedList<>();
    }

    /**
     * enqueue message
     * @param message message
     */
    void enqueueMessage(Message message) {
        messageLock.lock();
        try {
            messages.add(message);
        } finally {
            messageLock.unlock();
        }
    }

    /**
     * dequeue messages
     * @return messages list
     */
    LinkedList<Message> drainMessages() {
        // Copies all pending messages into a new list and clears the queue under the lock; returns
        // null rather than an empty list when nothing is pending.
        LinkedList<Message> result = null;
        messageLock.lock();
        try {
            if (messages != null && !messages.isEmpty()) {
                result = new LinkedList<>();
                result.addAll(messages);
                messages.clear();
            }
        } finally {
            messageLock.unlock();
        }

        return result;
    }

    /**
     * check message exists ?
     * @param what what
     * @return contains
     */
    boolean hasMessage(int what) {
        // Linear scan for a matching what value; the return inside the loop still unlocks through
        // finally.
        messageLock.lock();
        try {
            if (messages != null && !messages.isEmpty()) {
                for (Message message : messages) {
                    if (message.what == what) {
                        return true;
                    }
                }
            }
        } finally {
            messageLock.unlock();
        }
        return false;
    }

    /**
     * clear frames
     */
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

    /**
     * The local flag is not used here; only RenderAdapter's override reads it. Returns null when
     * the queue is empty.
     */
    Record pollFrame(boolean local) {
        Record ret = null;

        frameLock.lock();
        try {
            if (frames != null && !frames.isEmpty()) {
                ret = frames.remove();
            }
        } finally {
            frameLock.unlock();
        }

        return ret;
    }

    /**
     * With replaceAll, every queued record is removed first, and each non-null body goes back to
     * the session's h264 pool before the new record is appended. Without it, the record is simply
     * appended with no size limit.
     */
    void addFrame(long sessionId, Record record, boolean replaceAll, boolean local) {
        frameLock.lock();
        try {
            if (replaceAll) {
                Iterator<Record> iterator = frames.iterator();
                while (iterator.hasNext()) {
                    Record tmp = iterator.next();
                    if (tmp == null) {
                        iterator.remove();
                    } else {
                        ByteArrayPoolManager.getInstance().release("pool_key_data_h264_" + sessionId, tmp.body);
                        iterator.remove();
                    }
                }
            }

            frames.add(record);
        } finally {
            frameLock.unlock();
        }
    }

    /**
     * get tag
     * @return tag
     */
    String getTag() {
        return tag;
    }
}
