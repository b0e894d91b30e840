/*
 * Extracts a zip archive into a directory and builds a zip archive from a file or the contents of
 * a directory. unzip walks the archive's entries, creates parent directories, copies each file
 * entry, and returns false before creating any path whose canonical form falls outside the target
 * directory, as decided by isWithin. zip opens one ZipOutputStream and hands each top-level item
 * to zipFileOrDirectory, which recurses through subdirectories and prefixes entry names with their
 * path relative to the source. Both public methods print the stack trace and return false on I/O
 * errors instead of throwing.
 */
package com.wh2007.open.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 解压缩工具类
 */

public class ZipUtil {

    /**
     * 解压缩
     *
     * @param zipFile 需要待解压缩的压缩文件
     * @param descPath 解压到的目录
     * @return 解压成功返回true，否则false
     */
    public static boolean unzip(String zipFile, String descPath) {

        // Declared outside the try so the finally block can close the archive whether extraction
        // completes, fails or returns early.
        ZipFile zipfile = null;

        try {

            zipfile = new ZipFile(zipFile);

            //获取压缩文件中的各个文件，放在枚举类中
            Enumeration e = zipfile.entries();

            //判断父文件夹是否存在，如果不存在则创建此文件夹
            File f_tmp = new File(descPath);
            // The destination is created up front so entries at the archive root can be written
            // straight into it; mkdirs also creates any missing ancestors.
            f_tmp.mkdirs();

            while (e.hasMoreElements()) {

                ZipEntry zipEntry = (ZipEntry) e.nextElement();
                String zipEntryName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    //这是一个目录文件并且名字是个目录名，需要创建目录
                    String overPath = zipEntry.getName();
                    // Directory entry names end in '/', so dropping the last character gives the
                    // directory name, e.g. "sub/" becomes "sub" under descPath.
                    overPath = overPath.substring(0, overPath.length() - 1);
                    File dir = new File(descPath + File.separator + overPath);
                    if (!isWithin(descPath, dir)) {
                        // Extraction stops at the first entry that resolves outside descPath;
                        // entries already extracted stay on disk.
                        return false;
                    }
                    dir.mkdirs();
                    continue;
                }

                //如果有'\'符号，则为目录文件，因为'\'符号在文件名上不可以出现
                int index = zipEntryName.lastIndexOf("\\");

                // Handles names written with backslashes, e.g. "x\y.txt" gets the directory "x"
                // created; the slash check below covers the usual form, and a name may trigger
                // both.
                if (index != -1) {
                    File dir = new File(descPath + File.separator + zipEntryName.substring(0, index));
                    if (!isWithin(descPath, dir)) {
                        return false;
                    }
                    dir.mkdirs();
                }

                //如果有'/'符号，则为目录文件，目录文件的需要单独创建
                index = zipEntryName.lastIndexOf("/");
                if (index != -1) {
                    File dir = new File(descPath + File.separator + zipEntryName.substring(0, index));
                    if (!isWithin(descPath, dir)) {
                        return false;
                    }
                    dir.mkdirs();
                }

                //每一个未知都可以作为文件和目录来对待，创建该文件
                File f = new File(descPath + File.separator + zipEntry.getName());
                if (!isWithin(descPath, f)) {
                    return false;
                }
                InputStream input = null;
                FileOutputStream output = null;
                // Each entry's two streams are closed in the inner finally, including when a copy
                // error makes the method return false.
                try {
                    input = zipfile.getInputStream(zipEntry);
                    output = new FileOutputStream(f);
                    int length;
                    byte[] b = new byte[1024];
                    while ((length = input.read(b)) != -1) {
                        output.write(b, 0, length);
                    }
                    output.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return false;
                } finally {
                    if (null != input) {
                        try {
                            input.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (null != output) {
                        try {
                            output.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Resolves both paths canonically, so ".." segments are collapsed and symbolic links followed,
     * then compares them as prefixes with a trailing separator on each. For descPath "/out",
     * "/out/a" gives "/out/a/", which matches "/out/". "/out/../x" gives "/x/" and the sibling
     * "/outside" gives "/outside/", so neither matches.
     */
    private static boolean isWithin(String descPath, File target) throws IOException {
        String base = new File(descPath + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // Appending the separator lets a target equal to descPath itself match the base, e.g.
        // "/out/" starts with "/out/".
        String path = target.getCanonicalPath() + File.separator;
        return path.startsWith(base);
    }


    /**
     * 压缩文件和文件夹
     * @param srcFileString 要压缩的文件或文件夹
     * @param zipFileString 压缩完成的zip路径
     * @return 压缩成功返回true，否则false
     */
    public static boolean zip(String srcFileString, String zipFileString){

        ZipOutputStream outZip = null;

        try {

            File file = new File(zipFileString);
            File zipFile = new File(srcFileString);

            //创建ZIP
            outZip = new ZipOutputStream(new FileOutputStream(file));
            //压缩文件
            if (zipFile.isFile()) {

                // A single source file becomes one entry named after the file, with no directory
                // prefix.
                return ZipUtil.zipFileOrDirectory(outZip, zipFile, "");

            } else {

                // Only the directory's children are passed on, so the source directory's own name
                // never appears in entry names.
                File fileList[] = zipFile.listFiles();
                //压缩文件
                for (int i = 0; i < fileList.length; i++) {

                    boolean tag = ZipUtil.zipFileOrDirectory(outZip, fileList[i], "");
                    if (!tag) {

                        return false;
                    }
                }
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outZip != null) {
                try {
                    outZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 针对压缩文件和文件夹的不同采取不同的递归策略
     *
     * @param out 输出流
     * @param origin 原始文件目录
     * @param basePath 基目录
     * @return 压缩成功返回true，否则false
     */
    private static boolean zipFileOrDirectory(ZipOutputStream out, File origin, String basePath){

        FileInputStream fInputStream = null;

        try {

            // A regular file is copied into one entry named basePath plus the file name, reading 4
            // KB at a time.
            if (!origin.isDirectory()) {

                byte[] buffer = new byte[4096];
                fInputStream = new FileInputStream(origin);
                //只压缩文件名称，而不压缩根目录下的目录名
                ZipEntry zipEntry = new ZipEntry(basePath + origin.getName());
                //是原始目录下的文件全部相对于根目录的相对路径，而不是最终的目录
                out.putNextEntry(zipEntry);
                int len;
                while ((len = fInputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // closeEntry ends this entry on the shared stream so the next putNextEntry starts
                // a fresh one.
                out.closeEntry();

                return true;

            } else {

                File[] files = origin.listFiles();

                for (int i = 0; i < files.length; i++) {

                    // Each level appends its own name and '/', so zipping "/data/a" whose child
                    // "b" holds "c.txt" yields the entry "b/c.txt". Empty directories produce no
                    // entry because only files call putNextEntry.
                    boolean tag = ZipUtil.zipFileOrDirectory(out, files[i], basePath + origin.getName() + "/");
                    if (!tag) {
                        return false;
                    }
                }

                return true;
            }

        } catch (IOException e) {

            e.printStackTrace();
            return false;

        } finally {

            // The input stream is opened only in the file branch, so it is still null when a
            // directory is processed.
            if (fInputStream != null) {

                try {
                    fInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
