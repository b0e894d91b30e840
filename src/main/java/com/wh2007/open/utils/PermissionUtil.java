/*
 * Wraps ActivityCompat.checkSelfPermission to answer whether one runtime permission is currently
 * granted.
 */
package com.wh2007.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

/**
 * Description :权限判断
 */
public class PermissionUtil {

    /*
     * 由于android6.0在运行状态申请权限,ActivityCompat.checkSelfPermission为动态申请权限后检测权限
     */
    public static boolean hasPermission(Context ctx, String permission) {
        boolean hasPermission = false;
        String TAG = "PermissionUtil";
        // An empty or null name returns false without a check. A denied permission also returns
        // false and logs its name at error level.
        if (!TextUtils.isEmpty(permission)) {
            if (ActivityCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "No Permission for " + permission);
            }else{
                hasPermission = true;
            }
        }
        return hasPermission;
    }
}
