/*
 * Declares the contract of a file-share manager. It is initialised with a FileShareCallback and
 * torn down with unInitial, and in between it sends notifications, reads and sets per-channel
 * status, deletes local files and starts downloads.
 */
package com.wh2007.fileshare.inter;

import com.wh2007.fileshare.FileShare;

public interface IFileShareManager {
    int initial(FileShareCallback callback);
    void unInitial();
    boolean isNotInit();
    //发送远程消息
    int onNotification(int message,byte[] obj, int nLen);
    int onSend(short nResult);
    //查询和配置录像状态
    int setStatus(long ch, int status);
    int getStatus(long ch, int uplink);

    //本地录像删除
    int fileShareDeleteLocal(long nHandle);

    //下载
    int fileShareDownload(FileShare shareInfo, String cNetPath, String saveFileName);

}
