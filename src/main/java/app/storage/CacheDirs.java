/*
 * Builds cache paths in layers: the disk cache root, then the root plus "/whsdk/", then that plus
 * "log/". Each level returns an empty string when the level below it is empty, so callers must
 * check for empty before use.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

import app.runtime.AppContextHolder;

import com.wh2007.open.utils.FileUtil;

public class CacheDirs {
    public static String getCacheRoot() {
        // The context is read only after the holder reports it is initialized. With no context,
        // every path is empty.
        Context context = AppContextHolder.isInitialized() ? AppContextHolder.getContext() : null;
        String diskCacheDir = "";
        if (context == null) {
            return diskCacheDir;
        }
        diskCacheDir = FileUtil.getDiskCacheDir(context);
        // A null or empty result from FileUtil becomes an empty string.
        if (TextUtils.isEmpty(diskCacheDir)) {
            diskCacheDir = "";
        }
        return diskCacheDir;
    }

    public static String getSdkDir() {
        String cacheRoot = getCacheRoot();
        if (TextUtils.isEmpty(cacheRoot)) {
            return "";
        }
        return cacheRoot + "/whsdk/";
    }

    public static String getLogDir() {
        String sdkDir = getSdkDir();
        if (TextUtils.isEmpty(sdkDir)) {
            return "";
        }
        return sdkDir + "log/";
    }
}
