package com.wh2007.open.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Description : 文件工具
 */
public class FileUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileUtil() {
    }

    /**
     * 缓存目录: 外部存储可用时为外部缓存目录, 否则为内部缓存目录
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir == null ? "" : dir.getPath();
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 目录存在或已建好
     */
    public static boolean createPath(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 文件存在或已建好
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createFilePath(String dir, String name) {
        return createPath(dir) && createFile(new File(dir, name).getPath());
    }

    /**
     * 读出整个文件, 失败为 null
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int len = 0;
            while (len < data.length) {
                int n = in.read(data, len, data.length - len);
                if (n < 0) {
                    break;
                }
                len += n;
            }
            return new String(data, 0, len, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以 text 覆盖文件内容
     */
    public static boolean writeFile(String path, String text) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(UTF8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
