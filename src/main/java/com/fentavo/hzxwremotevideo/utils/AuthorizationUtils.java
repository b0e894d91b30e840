package com.fentavo.hzxwremotevideo.utils;

import android.Manifest;

/**
 * The runtime permission groups the screens ask XXPermissions for.
 */
public class AuthorizationUtils {
    public static String[] PicturePermissions = {Manifest.permission.CAMERA};
    public static String[] AudioPermissions = {Manifest.permission.RECORD_AUDIO};
    /** Family login: camera, microphone and phone state, for the visits. */
    public static String[] NecessaryPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};
    /** Prisoner terminal login: the same. */
    public static String[] allpermissions = NecessaryPermissions;
}
