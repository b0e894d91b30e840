/*
 * Callback contract taking packets with an Info, a reserved byte and a timestamp, and supplying
 * the local user id.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.Info;

public interface IPacketSink {
        long getLocalUserId();

        void onPacket(byte[] data, int length, Info info, byte reserved, long timestamp);
    }
