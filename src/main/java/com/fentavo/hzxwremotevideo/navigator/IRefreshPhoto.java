/*
 * A no-argument notification and a permission result given as a boolean.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IRefreshPhoto {
    void listener();

    void onPermission(boolean isSuccess);
}
