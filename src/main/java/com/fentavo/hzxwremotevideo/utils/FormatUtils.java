/*
 * Converts between files and Base64 text. One method reads a whole file into a Base64 string; the
 * other decodes a string into a fixed image file on the first storage path.
 */
package com.fentavo.hzxwremotevideo.utils;

import com.blankj.utilcode.util.SDCardUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FormatUtils {
    /**
     * 文件转base64字符串
     */
    public static String fileToBase64(File file) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from available, the byte count the stream reports as remaining,
            // and only the count returned by this one read is encoded.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            // The DEFAULT flag breaks the output into lines of 76 characters and adds a trailing
            // newline.
            base64 = android.util.Base64.encodeToString(bytes, 0, length, android.util.Base64.DEFAULT);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when the file cannot be opened or read.
        return  base64;
    }
    public static  File base64ToFile(String base64){
        File file = null;
        //创建文件目录
        String filePath=SDCardUtils.getSDCardPaths().get(0) + "/AndroidSamples";
        // Every call targets AndroidSamples/personPhoto.jpg under the first entry of
        // getSDCardPaths, so each call overwrites the previous image.
        String fileName="personPhoto.jpg";
        File dir=new File(filePath);
        if (!dir.exists() && !dir.isDirectory()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        // Only IOException is caught here, so an IllegalArgumentException that decode throws for
        // malformed Base64 reaches the caller.
        try {
            file=new File(SDCardUtils.getSDCardPaths().get(0) + "/AndroidSamples", fileName);
            if(!file.exists()){
                file.createNewFile();
            }
            //将base64字符串转换为字节数组
            byte[] bytes = android.util.Base64.decode(base64,android.util.Base64.DEFAULT);
            //转化为输入流
            ByteArrayInputStream in=new ByteArrayInputStream(bytes);


            //写入字节流到文件中
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks: a 2500-byte payload is written as 1024, 1024 and 452
            // bytes.
            out = new FileOutputStream(file);
            int bytesum = 0;
            int byteread = 0;
            while ((byteread = in.read(buffer)) != -1) {
                bytesum += byteread; //字节数 文件大小
                out.write(buffer, 0, byteread);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The File object is returned even if writing failed after it was created.
        return file;
    }
}
