/*
 * Stand-in for utilcode's ToastUtils (see Utils): a short Toast, shown on the main thread from any thread.
 */
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showShort(final CharSequence text) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Utils.getApp(), text == null ? "null" : text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
