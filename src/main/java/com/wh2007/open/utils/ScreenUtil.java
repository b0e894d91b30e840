package com.wh2007.open.utils;

import android.content.Context;

/**
 * Description : 屏幕工具
 */
public class ScreenUtil {
    private ScreenUtil() {
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
