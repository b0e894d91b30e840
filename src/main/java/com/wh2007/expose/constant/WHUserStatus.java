/*
 * Bit-flag constants for an attender's status word, tested one bit at a time with a bitwise AND,
 * as AttenderInfo.getStatusBit does. Flags combine with OR; for example Speaker | Video0 gives
 * 0x01000002.
 */
package com.wh2007.expose.constant;

/**
 * 与会状态描述
 */

public interface WHUserStatus {
    /**
     * Zero has no bits set, so it marks the absence of every flag rather than a bit that can be
     * tested.
     */
    int UserStatus_Initial = 0;                 //初始状态
    int UserStatus_Syncoper = 0x00000001;           //同步操作标志
    int UserStatus_Speaker = 0x00000002;            //发言状态
    int UserStatus_WaitForSpeaker = 0x00000004;     //等待发言状态
    int UserStatus_PlayMediaer = 0x00000020;        //播放权状态
    int UserStatus_Microphone = 0x00000080;         //主会场状态
    int UserStatus_ScrSharer = 0x00000040;          //屏幕共享状态
    int UserStatus_DataOper = 0x00000008;           //数据操作状态
    int UserStatus_WaitForDataOper = 0x00000010;    //等待数据操作状态
    int UserStatus_Relogin = 0x00000200;            //需要重登录状态

    int UserStatus_VideoNum = 0x00400000;           //视频转播编号标志
    int UserStatus_Video = 0x00800000;              //视频播放标志
    int UserStatus_VideoConn = 0x00200000;          //其他实例发布的视频播放标志
    /**
     * Video0 to Video7 each take one bit from bit 24 upward, so channel n is 0x01000000 << n.
     */
    int UserStatus_Video0 = 0x01000000;             //视频通道0播放标志
    int UserStatus_Video1 = 0x02000000;             //视频通道1播放标志
    int UserStatus_Video2 = 0x04000000;             //视频通道2播放标志
    int UserStatus_Video3 = 0x08000000;             //视频通道3播放标志
    int UserStatus_Video4 = 0x10000000;             //视频通道4播放标志
    int UserStatus_Video5 = 0x20000000;             //视频通道5播放标志
    int UserStatus_Video6 = 0x40000000;             //视频通道6播放标志
    /**
     * Bit 31 is the int sign bit, so this constant is negative; test it with != 0.
     */
    int UserStatus_Video7 = 0x80000000;             //视频通道7播放标志
    int UserStatus_Voice = 0x00000100;              //与会人员在线状态
    int UserStatus_Live = 0x00000400;                //与会人员连接状态
}
