/*
 * Static helpers that read device facts from Build, the camera service, display metrics and the
 * input method service. No state is kept between calls. The version checks compare
 * Build.VERSION.SDK_INT with a platform code and gate other code, such as the ABI listing here and
 * NetUtil's network listing. getDeviceInfo writes into a JSONObject the caller owns instead of
 * returning one. The keyboard methods act on an EditText passed in.
 */
package com.wh2007.open.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    //-----获取Android版本-----
    public static boolean isAndroidJELLY_BEAN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAndroidJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAndroidKITKAT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAndroidLOLLIPOP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroidN_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    /**
     * Unlike the other checks, this one is true only on API level N_MR1 exactly, not on later
     * levels.
     */
    public static boolean isAndroidN_MR11() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    //-----获取设备信息-----
    public static void getDeviceInfo(JSONObject json) {
        // Keys are written in this order: version, model, brand, then ABIs. If a put throws, the
        // exception is printed and the keys already added stay in json.
        try {
            //获取安卓版本
            json.put("安卓版本", String.valueOf(Build.VERSION.SDK_INT));
            //获取机型参数
            json.put("机型参数", Build.MODEL);
            //获取系统厂家
            json.put("系统厂家", Build.BRAND);
            //获取CPU支持架构
            if (isAndroidN()) {
                // ABIs are recorded only from API N on; earlier releases get no CPU entry.
                String[] abis = android.os.Build.SUPPORTED_ABIS;
                // A single ABI goes under the plain key; otherwise each ABI gets an index suffix.
                // For example, three ABIs produce "CPU架构-0", "CPU架构-1" and "CPU架构-2", and an empty
                // array adds nothing.
                if (abis.length == 1) {
                    json.put("CPU架构", abis[0]);
                } else {
                    for (int i = 0; i < abis.length; i++) {
                        json.put("CPU架构-" + i, abis[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-----获取设备品牌-----
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //-----获取系统版本码-----
    public static int getVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    //-----获取系统版本-----
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //-----获取系统型号-----
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //-----获取系统语言-----
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    //-----获取系统语言列表-----
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    //-----获取摄像头朝向-----
    // 返回 1 前置, 0 后置, 2 其他, ID 越界时返回 -1
    public static int getCameraFacingByID(int cameraId) {
        // -1 stays the result when cameraId is outside 0..count-1. For example, with two cameras
        // an id of 2 or -1 skips the lookup and returns -1.
        int facing = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        if (cameraId >= 0 && cameraId < numberOfCameras) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                facing = 1;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                facing = 0;
            } else {
                facing = 2;
            }
        }
        return facing;
    }


    //-----PAD设备判断 start-----
    public static boolean isPadDevice(Activity ac) {
        boolean isPadDevice = false;
        int screenChange = ac.getResources().getConfiguration().orientation;
        int rotation = ac.getWindowManager().getDefaultDisplay().getRotation();
        // At rotation 0 or 2 (Surface.ROTATION_0/180) the screen is in its natural orientation, so
        // a landscape configuration means landscape is natural. At rotation 1 or 3 a non-landscape
        // configuration means the same. Any other rotation value returns false.
        switch (rotation) {
            case 0:
            case 2:
                if (screenChange == Configuration.ORIENTATION_LANDSCAPE) {
                    isPadDevice = true;
                }
                break;
            case 1:
            case 3:
                if (screenChange != Configuration.ORIENTATION_LANDSCAPE) {
                    isPadDevice = true;
                }
                break;
            default:
                break;
        }
        return isPadDevice;
    }
    //-----PAD设备判断 end-----

    //-----DPI获取 start-----
    public static int getScreenDpi(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        return densityDpi;
    }
    //-----DPI获取 end-----

    //-----IconSize获取 start-----
    public static int getIconSize(Activity ac) {
        int dpi = getScreenDpi(ac);
        // 30 is the result below 160 dpi. At each threshold the size follows 48 × dpi / 160: a 420
        // dpi screen falls in the 320 bucket and gets 96, and 640 dpi gives 192.
        int size = 30;
        if (dpi >= 640) {
            size = 192;
        } else if (dpi >= 480) {
            size = 144;
        } else if (dpi >= 320) {
            size = 96;
        } else if (dpi >= 240) {
            size = 72;
        } else if (dpi >= 160) {
            size = 48;
        }
        return size;
    }
    //-----IconSize获取 end-----

    //-----获取当前屏幕尺寸-----
    @TargetApi(21)
    public static int getScreenWidth(Activity ac) {
        int width = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the whole display in pixels for the current rotation, including
        // space used by system decorations, so width and height swap when the screen rotates.
        ac.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        return width;
    }

    @TargetApi(21)
    public static int getScreenHeight(Activity ac) {
        int height = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        height = metrics.heightPixels;
        return height;
    }

    //-----键盘总控 start-----
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context ctx, EditText hideEditText) {
        // A null field makes this a no-op; the field's window token selects the window whose
        // keyboard is hidden.
        if (hideEditText != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(hideEditText.getWindowToken(), 0); //隐藏键盘
            }
        }
    }

    /**
     * 显示键盘
     */
    public static void showInputMethodView(Context ctx, final EditText showEditText) {
        // Focus is requested first because showSoftInput acts on the focused view; showEditText
        // must be non-null or this line throws.
        showEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(showEditText, 0);
        }
    }

    /**
     * 延时显示键盘
     */
    public static void showInputMethodView(Context ctx, final EditText showEditText, long closeTime) {
        showEditText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one. Focus is taken at once, and the keyboard is shown closeTime
            // milliseconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(showEditText, 0);
                }
            }, closeTime);
        }
    }

    //-----键盘总控 end-----
}
