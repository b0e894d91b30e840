/*
 * Wrappers around android.util.Log that print only when a shared AppContextHolder guard passes.
 * Each method shortens long tags, joins all message parts and hands the result to the matching Log
 * level. The Object overload of e takes its tag from the argument's class name instead of a
 * string.
 */
package com.wh2007.open.utils;

import app.runtime.AppContextHolder;

import android.text.TextUtils;
import android.util.Log;

/**
 * 基本日志类
 */
public class LoggerUtil {

    public static void v(String tag, String... key) {
        // Output happens only when AppContextHolder.isAvailable() returns false, isDebug() returns
        // true and the tag is non-empty; otherwise the call does nothing.
        if (!AppContextHolder.isAvailable() && AppContextHolder.isDebug() && !TextUtils.isEmpty(tag)) {
            // Tags over 23 characters are cut to their first 20. A 30-character tag becomes 20
            // characters, while a 23-character tag is kept whole.
            if (tag.length() > 23) {
                tag = tag.substring(0, 20);
            }
            StringBuilder sb = new StringBuilder();
            // Parts are appended with no separator, so ("id=", "5") logs "id=5"; a null part
            // appears as "null".
            for (int i = 0; i < key.length; i++) {
                sb.append(key[i]);
            }
            Log.v(tag, sb.toString());
        }
    }

    public static void d(String tag, String... key) {
        if (!AppContextHolder.isAvailable() && AppContextHolder.isDebug() && !TextUtils.isEmpty(tag)) {
            if (tag.length() > 23) {
                tag = tag.substring(0, 20);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < key.length; i++) {
                sb.append(key[i]);
            }
            Log.d(tag, sb.toString());
        }
    }

    public static void i(String tag, String... key) {
        if (!AppContextHolder.isAvailable() && AppContextHolder.isDebug() && !TextUtils.isEmpty(tag)) {
            if (tag.length() > 23) {
                tag = tag.substring(0, 20);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < key.length; i++) {
                sb.append(key[i]);
            }
            Log.i(tag, sb.toString());
        }
    }

    public static void w(String tag, String... key) {
        if (!AppContextHolder.isAvailable() && AppContextHolder.isDebug() && !TextUtils.isEmpty(tag)) {
            if (tag.length() > 23) {
                tag = tag.substring(0, 20);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < key.length; i++) {
                sb.append(key[i]);
            }
            Log.w(tag, sb.toString());
        }
    }

    public static void e(String tag, String... key) {
        if (!AppContextHolder.isAvailable() && AppContextHolder.isDebug() && !TextUtils.isEmpty(tag)) {
            if (tag.length() > 23) {
                tag = tag.substring(0, 20);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < key.length; i++) {
                sb.append(key[i]);
            }
            Log.e(tag, sb.toString());
        }
    }

    public static void e(Object obj, String... key) {
        if (!AppContextHolder.isAvailable() && AppContextHolder.isDebug() && obj != null) {
            // The tag is the simple name of obj's runtime class, so a subclass logs under its own
            // name.
            String TAG = obj.getClass().getSimpleName();
            if (TAG.length() > 23) {
                TAG = TAG.substring(0, 20);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < key.length; i++) {
                sb.append(key[i]);
            }
            Log.e(TAG, sb.toString());
        }
    }
}
