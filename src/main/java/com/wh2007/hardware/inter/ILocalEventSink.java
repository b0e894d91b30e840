/*
 * Sink for local PDU buffers and for video frames tagged with source, camera index, size, mirror
 * and rotation.
 */
package com.wh2007.hardware.inter;

public interface ILocalEventSink {
    void onHandleLocalPdu(int dataSource, byte[] buffer, int length);//处理本地的pdu

    void onHandlerLocalData(int dataSource, int cameraIndex, byte[] data, int width, int height, int dataType, boolean bMirror, int rotation);//处理本地之视频数据
}
