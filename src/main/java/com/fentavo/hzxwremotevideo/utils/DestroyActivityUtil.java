/*
 * Keeps a shared static list of activities and finishes each of them in exit.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class DestroyActivityUtil {
    public static List<Activity> activityList = new LinkedList<Activity>();

    /** 利用循环向栈中的每个Activity发出关闭申请 */
    public void exit() {
        for (Activity activity : activityList) {
            Log.d("ssssssssssssssTAGS", activity.toString());
            // finish does not remove the activity from activityList.
            activity.finish();
        }
    }
}
