/*
 * Callback contract taking each decoded picture as a Record tagged with its session.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.Record;

public interface IFrameSink {
        void onFrameDecoded(long sessionId, Record record);
    }
