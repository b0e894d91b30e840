/*
 * Reports whether a service with the given fully qualified class name appears among the running
 * services reported by ActivityManager, checking at most 100 entries.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CheckServiceStateUtils {
    //检查后台服务是否运行的方法//========================================================
    public static boolean isServiceRunning(String servicename, Context context) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> lists = activityManager.getRunningServices
                (100);
        for (ActivityManager.RunningServiceInfo info : lists) {
            // servicename must be non-null; the loop keeps scanning after a match, but the result
            // stays true.
            if (servicename.equals(info.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
