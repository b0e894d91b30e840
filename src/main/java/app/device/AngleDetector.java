/*
 * Snaps the raw device orientation from OrientationEventListener to 0, 90, 180 or 270, and tells
 * registered listeners when that snapped value changes. init builds and enables one instance. Each
 * sensor reading is snapped in onOrientationChanged, stored in the static angle through setAngle,
 * and pushed to listeners while the list lock is held. release disables the sensor, empties the
 * list and drops the instance, so a later init builds a fresh one.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class AngleDetector extends OrientationEventListener {

    private static final String TAG = "AngleDetector";

    private static AngleDetector instance;

    /**
     * This is static so getAngle works without the instance. It is touched only through the
     * class-synchronized setAngle and getAngle, and release resets it to 0.
     */
    private static int angle;

    /**
     * Starts at 0, so a first reading near 0 produces no notification.
     */
    private int lastAngle;


    private LinkedList<AngleListener> listeners;

    private ReentrantLock lock;

    private AngleDetector(Context context) {
        super(context);
        this.lastAngle = 0;
        this.listeners = new LinkedList<>();
        this.lock = new ReentrantLock();
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (AngleDetector.class) {
                if (instance == null) {
                    instance = new AngleDetector(context);
                    instance.enable();
                }
            }
        }
    }


    /**
     * If init has not run, this only logs an error and still returns the stored value, which is 0
     * before any reading or after release.
     */
    public static synchronized int getAngle() {
        if (instance == null) {
            String msg = "AngleDetector has not been init, please check it out";
            logError(msg);
        }
        return angle;
    }


    private void clearListeners() {
        lock.lock();
        try {
            listeners.clear();
        } finally {
            lock.unlock();
        }
    }

    public static void release() {
        angle = 0;
        if (instance != null) {
            instance.disable();
            instance.clearListeners();
            instance = null;
        }
    }


    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int result;
        // 设定目标角度，许可误差范围为每边小于10度，即0,90,180,270。
        if ((orientation > 350 || orientation < 10)) {
            result = 0;
        } else if (orientation > 80 && orientation < 100) {
            result = 90;
        } else if (orientation > 170 && orientation < 190) {
            result = 180;
        } else if (orientation > 260 && orientation < 280) {
            result = 270;
        } else {
            // A reading between targets, such as 45, leaves the previous angle in place, so the
            // value only moves once the device is clearly tilted.
            return;
        }

        // 如果一样，则不回传角度变化。
        if (lastAngle == result) {
            return;
        }
        lastAngle = result;
        setAngle(result);
        notifyListeners();
    }

    public void register(AngleListener angleListener) {
        if (angleListener == null) {
            return;
        }
        lock.lock();
        try {
            if (listeners.contains(angleListener)) {
                return;
            }
            listeners.add(angleListener);
        } finally {
            lock.unlock();
        }
    }


    public void unRegister(AngleListener angleListener) {
        if (angleListener == null) {
            return;
        }
        lock.lock();
        try {
            listeners.remove(angleListener);
        } finally {
            lock.unlock();
        }
    }


    private static synchronized void setAngle(int angle) {
        AngleDetector.angle = angle;
    }

    private void notifyListeners() {
        lock.lock();
        try {
            // Listeners run on the sensor callback thread while the lock is held, so
            // onAngleChanged must not call register or unRegister, which would change the list
            // during this loop.
            for (AngleListener listener : listeners) {
                listener.onAngleChanged(getAngle());
            }
        } finally {
            lock.unlock();
        }


    }


    @SuppressWarnings("SameParameterValue")
    public static void logError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e(TAG, msg);
        }
    }

    public interface AngleListener {
        void onAngleChanged(int angle);
    }

}
