/*
 * Single callback that reports a boolean show state when it changes.
 */
package com.wh2007.welvotia.inter;

public interface StateListener {
    void onStateChanged(boolean isShow);
}
