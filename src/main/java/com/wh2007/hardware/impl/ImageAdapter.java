/*
 * Per-camera frame buffer that lets several named lockers share one stream of Records. pushFrame
 * appends to a short queue, and getData hands frames to whoever currently owns the adapter.
 * Ownership is a list ordered by most recent lock: only its head may take frames, or anyone when
 * no lock is held. dataLock guards the queue and listLock guards the owner list, so producer and
 * consumer threads can call in concurrently.
 */
package com.wh2007.hardware.impl;

import app.device.TimeUtil;

import android.text.TextUtils;

import com.wh2007.base.memory.ByteArrayPoolManager;
import com.wh2007.include.control.SessionControl;
import com.wh2007.include.data.Record;
import com.wh2007.open.utils.LoggerUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class ImageAdapter implements SessionControl {
	private ReentrantLock dataLock = new ReentrantLock();
	private ReentrantLock listLock = new ReentrantLock();
	private long lastRenderTime;
	private long lastPts;
	/**
	 * Derived from the camera id and type through CameraHardwareManager.makeCameraKey. It also
	 * forms the pool key for the bodies of dropped frames.
	 */
	private final long sessionId;
	private LinkedList<Record> frameQueue;
    private ArrayList<String> lockOwners;
	private int cameraId;
	private int cameraType;
	/**
	 * Set by addFrame after the first frame is queued; pollFrame returns null while it is false.
	 */
	private volatile boolean hasData;

	ImageAdapter(int id1, int type) {
		this.sessionId = CameraHardwareManager.makeCameraKey(id1, type);
        this.cameraId = id1;
		this.cameraType = type;
		this.frameQueue = new LinkedList();
		this.lockOwners = new ArrayList();
	}
	
	private String peekLockOwner() {
        listLock.lock();
		try {
            return lockOwners.isEmpty() ? null : lockOwners.get(0);
		} finally {
		    listLock.unlock();
		}
	}
	
	private Record pollFrame() {
        Record currentFrame = null;
        try {
            // The caller must hold dataLock, as takeFrame does. The head is removed whether or not
            // it is null, so a null entry is consumed and returned as null.
            if (this.hasData && frameQueue.size() > 0) {
                currentFrame = frameQueue.getFirst();
                if (currentFrame == null) {
                    frameQueue.removeFirst();
                } else {
                    frameQueue.removeFirst();
                }
            }
        } catch (Exception e) {
            // Any failure is printed and treated as no frame.
            e.printStackTrace();
        }
        return currentFrame;
    }

	boolean matches(int cameraId, int cameraType) {
		return cameraId == this.cameraId && cameraType == this.cameraType;
	}

	@Override
	public Record getData(String locker) {
		Record currentFrame = null;
		if (!TextUtils.isEmpty(locker)) {
			String owner = peekLockOwner();
			// An empty or null locker always gets null. Otherwise frames go to the head owner, or
			// to any caller when nobody holds a lock. Example: lock(A) then lock(B) makes B the
			// owner, and getData(A) returns null until unlock(B).
			if (TextUtils.isEmpty(owner) || locker.equals(owner)) {
                currentFrame = takeFrame();
			}
		}
		return currentFrame;
	}

	@Override
	public long getSessionID() {
		return this.sessionId;
	}

	@Override
	public void lock(String locker, int lockType) {
		if (!TextUtils.isEmpty(locker)) {
            listLock.lock();
			try {
                // Removing first keeps each locker in the list at most once, so relocking moves it
                // to the front.
                lockOwners.remove(locker);
                lockOwners.add(0, locker);
                LoggerUtil.e("PA", new String[]{"adapter lock by: " + locker});
            } finally {
                listLock.unlock();
            }
		}
	}

	@Override
	public void unlock(String locker) {
		if (!TextUtils.isEmpty(locker)) {
            listLock.lock();
			try {
                lockOwners.remove(locker);
                LoggerUtil.e("PA", new String[]{"adapter unlock by: " + locker});
            } finally {
                listLock.unlock();
            }
		}
	}

	void pushFrame(Record record) {
		addFrame(record);
	}

	Record takeFrame() {
		dataLock.lock();
		try {
			return pollFrame();
		} finally {
		    dataLock.unlock();
		}
	}

	@Override
	public int getVolumeData(String locker) {
		// These queries return fixed answers: no volume data, and rendering is never reported as
		// null or forbidden.
		return 0;
	}

	@Override
	public boolean isRenderNull() {
        return false;
	}

	@Override
	public boolean isRenderForbid() {
		return false;
	}

	private void addFrame(Record record) {
        dataLock.lock();
		try {
            // Trims the queue to 3 before appending, so at most 4 frames remain. For example, 5
            // queued frames lose the 2 oldest, whose bodies return to the pool under
            // pool_key_data_draw_ plus sessionId.
            if (frameQueue.size() > 3) {
                int remainder = frameQueue.size() - 3;
                while (remainder > 0) {
                    remainder--;
                    Record next = frameQueue.removeFirst();
                    if (next != null) {
                        ByteArrayPoolManager.getInstance()
								.release("pool_key_data_draw_" + sessionId, next.body);

                    }
                }
            }
            frameQueue.add(record);
        } finally {
            dataLock.unlock();
        }
		long currentTime = System.currentTimeMillis();
        // the first frame enables reading from the queue
        if (0 == lastRenderTime && 0 == lastPts) {
            hasData = true;
        }
        // lastRenderTime and lastPts are written outside dataLock; here they serve only the
        // first-frame test above.
        lastRenderTime = currentTime;
        lastPts = TimeUtil.toTimestamp(record.header.offset);
	}

}
