package com.wh2007.welvotia.inter;

import android.app.Activity;
import android.content.Intent;

import com.wh2007.welvotia.sscore.WelvoTiaAdapter;

/**
 * Screen-share session operations. Most calls return an int result whose meaning is set by the
 * implementing class. pauseWelvoTia also has an overload that takes an int.
 */
public interface IWelvoTiaManager {
    int startWelvoTia(Activity activity, int resultCode, int dstUserID, int status, int fps, int scale);

    int stopWelvoTia();

    int pauseWelvoTia();

    int continueWelvoTia();

    int onNotification(int type, byte[] msgContent, int msgLen);

    int onSend(short what);

    int onStartScreenRecord(int resultCode, Intent data);

    boolean isWelvoTiaPausing();

    int setWelvoTiaVideoSize(int videoWidth);

    int setWelvoTiaFps(int welvoTiaFps);

    com.wh2007.welvotia.mark.CoordinateScale getWelvoTiaRemoteScale();

    float getWelvoTiaRecordScale();

    WelvoTiaAdapter getWelvoTiaAdapter();

    int saveWelvoTiaMark(String filePath, String fileName);

    boolean isNotInit();

    int initial(ShareConfig config);

    void unInitial();

    int pauseWelvoTia(int i);

    long getWelvoTiaID();
}
