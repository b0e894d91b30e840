/*
 * Contract for the side that decodes and sends data framed by a char command, source and target
 * ids and a reliable flag, and that reports the room, the local user and session state.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.Info;

public interface IDecoder {
    int decodeWithInfo(char command, short sourceId, short targetId, byte[] data, int length, boolean reliable, Info info);

    int getRoomId();

    int sendMessage(int type, int value, byte[] data);

    long getLocalUserId();

    boolean isActive(long sessionId);

    int onSendData(char command, short sourceId, short targetId, byte[] data, int length, boolean reliable);

    boolean isValid(long sessionId);
}
