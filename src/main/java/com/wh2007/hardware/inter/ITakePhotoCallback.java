/*
 * Delivers a captured Bitmap with an error code and camera index.
 */
package com.wh2007.hardware.inter;

import android.graphics.Bitmap;

public interface ITakePhotoCallback {
    void onTakePhoto(int errorCode, int cameraIndex, Bitmap bitmap);
}
