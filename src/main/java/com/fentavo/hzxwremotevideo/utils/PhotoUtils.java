package com.fentavo.hzxwremotevideo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fentavo.hzxwremotevideo.XwVideoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photos for registration, binding and the visit: taken by the camera app into this app's picture
 * folder (shared through PhotoFileProvider), turned upright, or written from a bitmap.
 */
public class PhotoUtils {

    /** Starts the camera for requestCode; the photo is written to the returned file. */
    public static File doTakePhoto(Activity activity, int requestCode) {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        Uri uri = PhotoFileProvider.getUriForFile(activity, activity.getPackageName() + ".photofileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    /** Turns the photo upright as its EXIF orientation says, in place. */
    public static File angleConversion(File file) {
        try {
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                write(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Writes the bitmap as a JPEG into the cache folder. */
    public static File compressImage(Bitmap bitmap) {
        File file = new File(XwVideoApp.getInstance().getCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            write(bitmap, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
