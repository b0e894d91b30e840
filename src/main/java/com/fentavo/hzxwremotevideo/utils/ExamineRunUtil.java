/*
 * Tells whether another package owns the top task, and wakes the screen and disables the keyguard.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.fentavo.hzxwremotevideo.R;

import java.util.List;

public class ExamineRunUtil {
    public static boolean isApplicationInBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is read; a null or empty list, or a null top activity, counts
        // as foreground.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void wakeUpAndUnlock(Context context)
    {
        //获取电源管理器对象
        PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        // The wake lock is taken only when the screen is off; ACQUIRE_CAUSES_WAKEUP makes
        // acquiring it turn the screen on.
        if(!screenOn)
        {
            //点亮屏幕
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"bright");
            // Acquired with a 10000 ms timeout and released at once, so it only triggers the
            // wake-up and does not keep the screen on.
            wl.acquire(10000);
            wl.release();
        }
        //屏锁管理器
        KeyguardManager km= (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        // The sequence ends with disableKeyguard, so after the call the keyguard is left disabled
        // through this lock.
        kl.reenableKeyguard();
        //解锁
        kl.disableKeyguard();

    }

    public static void NotificationPhone(Context context) {
        Notification notification = new Notification();
        notification.icon = R.drawable.push;
        notification.tickerText = "收到通知！";// 设置在状态栏显示的信息
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),R.layout.activity_videoroom);
        mRemoteViews.setTextViewText(R.id.text, "Hello, this message is in a custom expanded view");

    }
}
