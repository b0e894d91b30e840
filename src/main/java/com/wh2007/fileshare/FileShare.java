package com.wh2007.fileshare;

import java.io.Serializable;

/**
 * 文件分享信息
 */
public class FileShare implements Serializable {
    private long userID;            // 分享者
    private long fileID;            // 文件分享ID
    private String nickName = "";   // 分享者名称
    private String fileName = "";   // 文件名
    private long fileSize;          // 文件大小
    private int uploadState;        // 上传状态
    private long uploadSize;        // 已上传
    private long downloadSize;      // 已下载

    public long getUserID() {
        return userID;
    }

    public long getFileID() {
        return fileID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getUploadState() {
        return uploadState;
    }

    public long getUploadSize() {
        return uploadSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }
}
