package com.wh2007.open.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description : 图片工具
 */
public class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * 资源图片缩放到 width×height, 失败为 null
     */
    public static Bitmap getScaleBitmap(Context context, int resId, int width, int height) {
        if (context == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        if (source == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * 把 first 与其上的 second (可为 null) 合成为 width×height 的 PNG, 存为 dir + name
     *
     * @return 文件路径, 失败为 ""
     */
    public static String combinedBitmapsToSave(Bitmap first, Bitmap second, int width, int height, String dir, String name) {
        if (first == null || width <= 0 || height <= 0) {
            return "";
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(first, null, rect, null);
        if (second != null) {
            canvas.drawBitmap(second, null, rect, null);
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }
}
