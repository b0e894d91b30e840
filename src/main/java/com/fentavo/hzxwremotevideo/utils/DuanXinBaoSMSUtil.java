package com.fentavo.hzxwremotevideo.utils;

import android.telephony.SmsManager;

/**
 * Sends a text message (a verification code) to a phone number from this device.
 */
public class DuanXinBaoSMSUtil {

    public static void sendMessageInfo(String content, String tel) {
        SmsManager.getDefault().sendTextMessage(tel, null, content, null, null);
    }
}
