/*
 * Callback contract reporting changes to a session's active flag.
 */
package com.wh2007.media.inter;

public interface IStateListener {
        void onStateChanged(long sessionId, boolean active);
    }
