package com.wh2007.fileshare.inter;

/**
 * 文件共享回调接口
 */
public interface FileShareCallback {
    /** 获取当前房间号 */
    int getRoomId();
    /** 发送通知消息，lTag为通知标志，pData为交互内容 */
    int sendMessage(int lTag , int nFlash , byte[] pData );
    /** 发送指定通道、类型的数据。
     * nChn为数据所属通道，nType为状态号，nSubType为子状态号，pData为数据，length为数据长度 */
    int onSendData(char nChn, short nType, short nSubType, byte[] pData, int length, boolean bDevice);
}
