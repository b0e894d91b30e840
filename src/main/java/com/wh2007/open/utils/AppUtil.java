package com.wh2007.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Description : 应用信息
 */
public class AppUtil {
    private AppUtil() {
    }

    /**
     * 应用版本名, 取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
