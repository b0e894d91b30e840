/*
 * Stand-in for utilcode's ActivityUtils (see Utils): the activity last created or resumed; before Utils began to
 * follow them, the one that ActivityThread holds unpaused.
 */
package com.blankj.utilcode.util;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static Activity getTopActivity() {
        Utils.getApp();
        if (!Utils.ACTIVITIES.isEmpty()) {
            return Utils.ACTIVITIES.getLast();
        }
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object thread = at.getMethod("currentActivityThread").invoke(null);
            Field f = at.getDeclaredField("mActivities");
            f.setAccessible(true);
            for (Object record : ((Map<?, ?>) f.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
