package com.fentavo.hzxwremotevideo.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.IBinder;

/**
 * Rings while a visit call waits: VideoRoomActivity starts it and stops it on answer, hang-up and
 * exit. It plays the phone's ringtone, over again until stopped.
 */
public class MusicServer extends Service {
    private Ringtone ringtone;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                ringtone.setLooping(true);
                ringtone.play();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
