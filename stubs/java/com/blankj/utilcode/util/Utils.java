/*
 * Stand-in for utilcode's Utils (com.blankj:utilcode is served only on AndroidX, whose resources clash with the
 * support library's). Finds the application through Android's ActivityThread and follows its activities.
 */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

public final class Utils {

    private static Application sApp;
    static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();

    private Utils() {
    }

    public static synchronized Application getApp() {
        if (sApp == null) {
            try {
                sApp = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application", e);
            }
            sApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity a, Bundle b) { top(a); }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { top(a); }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                public void onActivityDestroyed(Activity a) { ACTIVITIES.remove(a); }
            });
        }
        return sApp;
    }

    private static void top(Activity a) {
        ACTIVITIES.remove(a);
        ACTIVITIES.addLast(a);
    }
}
