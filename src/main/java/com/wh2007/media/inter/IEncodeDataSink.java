/*
 * Callback contract taking encoded chunks with their Info, then one finish call per session.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.Info;

public interface IEncodeDataSink {
        void onEncodedData(byte[] data, int length, Info info);

        void onEncodeFinished(long sessionId);
    }
