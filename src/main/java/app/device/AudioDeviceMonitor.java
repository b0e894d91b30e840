/*
 * Tracks whether any audio input and output device is present, and forwards device add and remove
 * events to listeners. init builds one monitor. It registers itself as an AudioDeviceCallback on
 * its own MonitorHandler and caches the initial input and output presence. On each callback,
 * dispatchChange re-queries presence through the static hasInputDevice and hasOutputDevice,
 * compares it with the cached flags, and notifies listeners under the lock. destroy unregisters
 * the callback, quits the handler and empties the list.
 */
package app.device;

import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;

import com.wh2007.open.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class AudioDeviceMonitor extends AudioDeviceCallback {

    private static volatile AudioDeviceMonitor instance;

    private Application application;

    private AudioManager audioManager;

    private MonitorHandler handler;

    private ArrayList<DeviceChangeListener> listeners;

    private ReentrantLock lock;

    /**
     * These hold the presence seen at the last callback; dispatchChange compares against them to
     * decide whether to report a state change.
     */
    private volatile boolean hasInput;

    @SuppressWarnings("unused")
    private volatile boolean hasOutput;

    private AudioDeviceMonitor(Context context) {
        this.hasInput = false;
        this.hasOutput = false;
        this.application = null;
        this.audioManager = null;
        // The handler is created without an explicit Looper, so init must run on a thread that has
        // one, since Android's Handler throws otherwise. Device callbacks are then delivered on
        // that looper.
        this.handler = new MonitorHandler(this);
        this.listeners = new ArrayList<>();
        this.lock = new ReentrantLock();
        // Only the application context is kept, so an Activity passed to init is not retained.
        application = (Application) context.getApplicationContext();
        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.registerAudioDeviceCallback(this, handler);
            // instance is not yet assigned here, so this object's own manager is asked.
            hasInput = hasDevices(AudioManager.GET_DEVICES_INPUTS);
            hasOutput = hasDevices(AudioManager.GET_DEVICES_OUTPUTS);
        }
    }

    private boolean hasDevices(int flags) {
        AudioDeviceInfo[] devices = audioManager.getDevices(flags);
        // A null or empty array counts as no device.
        return devices != null && devices.length >= 1;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (AudioDeviceMonitor.class) {
                if (instance == null) {
                    instance = new AudioDeviceMonitor(context);
                }
            }
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice receives every event twice.
     */
    private void addListener(DeviceChangeListener listener) {
        if (listener != null) {
            lock.lock();
            try {
                listeners.add(listener);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Calls made before init are dropped without notice.
     */
    public static void addOnAudioDeviceChangeListener(DeviceChangeListener listener) {
        if (instance != null && listener != null) {
            instance.addListener(listener);
        }
    }

    /**
     * This returns true when DeviceUtil.isAndroidM() is false, before init, or after release has
     * cleared the manager, so in those cases callers assume an output exists.
     */
    public static boolean hasOutputDevice() {
        if (DeviceUtil.isAndroidM() && instance != null && instance.audioManager != null) {
            return instance.hasDevices(AudioManager.GET_DEVICES_OUTPUTS);
        }
        return true;
    }


    private void release() {
        this.application = null;
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        if (this.audioManager != null) {
            this.audioManager.unregisterAudioDeviceCallback(this);
            this.audioManager = null;
        }
        this.lock.lock();
        try {
            this.listeners.clear();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * The instance is not cleared. Afterwards init does nothing, and hasInputDevice and
     * hasOutputDevice report true because the manager is null.
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
        }
    }

    private void removeListener(DeviceChangeListener listener) {
        if (listener != null) {
            lock.lock();
            try {
                listeners.remove(listener);
            } finally {
                lock.unlock();
            }
        }
    }

    @SuppressWarnings("unused")
    public static void removeOnAudioDeviceChangeListener(DeviceChangeListener lis) {
        if (instance != null && lis != null) {
            instance.removeListener(lis);
        }
    }


    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        super.onAudioDevicesAdded(addedDevices);
        dispatchChange(addedDevices, true);
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        super.onAudioDevicesRemoved(removedDevices);
        dispatchChange(removedDevices, false);
    }


    /**
     * Example: when the last microphone is unplugged, hasInput was true and newInput is false, so
     * each listener gets onInputStateChanged(false) and then onDevicesRemoved. A later removal
     * that changes neither flag only gives onDevicesRemoved. The cached flags are updated before
     * notifying, so the next callback compares against these values.
     */
    private void dispatchChange(AudioDeviceInfo[] devices, boolean added) {
        boolean inputUpdated = false;
        boolean outputUpdated = false;
        boolean newInput = hasInputDevice();
        if ((hasInput != newInput)) {
            inputUpdated = true;
        }

        boolean newOutput = hasOutputDevice();
        if ((hasOutput != newOutput)) {
            outputUpdated = true;
        }

        hasInput = newInput;
        hasOutput = newOutput;

        lock.lock();
        try {
            // Listeners run on the handler thread with the lock held. Adding or removing listeners
            // from inside a callback would change the list during this loop.
            for (DeviceChangeListener item : listeners) {
                if (inputUpdated) {
                    item.onInputStateChanged(newInput);
                }
                if (outputUpdated) {
                    item.onOutputStateChanged(newOutput);
                }
                if (added) {
                    item.onDevicesAdded(devices);
                } else {
                    item.onDevicesRemoved(devices);
                }
            }
        } finally {
            lock.unlock();
        }


    }


    public static boolean hasInputDevice() {
        if (DeviceUtil.isAndroidM() && instance != null && instance.audioManager != null) {
            return instance.hasDevices(AudioManager.GET_DEVICES_INPUTS);
        }
        return true;
    }

    public interface DeviceChangeListener {
        void onInputStateChanged(boolean available);

        void onOutputStateChanged(boolean available);

        void onDevicesAdded(AudioDeviceInfo[] addedDevices);

        void onDevicesRemoved(AudioDeviceInfo[] removedDevices);
    }

    /**
     * It sends and handles no messages itself. It only supplies the thread that device callbacks
     * arrive on, and release quits it.
     */
    private static class MonitorHandler extends BaseHandler2<AudioDeviceMonitor> {
        MonitorHandler(AudioDeviceMonitor holder) {
            super(holder);
        }

        @Override
        protected void handleMessage(AudioDeviceMonitor holder, Message msg, Bundle data) {

        }

        @Override
        protected void beforeQuitLooper(AudioDeviceMonitor holder) {

        }
    }
}
