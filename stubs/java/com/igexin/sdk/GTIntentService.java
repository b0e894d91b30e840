/*
 * Stand-in for the GeTui push SDK's receiving service (com.igexin.sdk.GTIntentService): the app's
 * subclass is started by the stand-in core (GTServiceManager) with a client id or a pass-through
 * message, and gets it through the callbacks below on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
    static final String EXTRA_CLIENT_ID = "clientid";
    static final String EXTRA_MESSAGE_ID = "messageid";
    static final String EXTRA_PAYLOAD = "payload";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String cid = intent.getStringExtra(EXTRA_CLIENT_ID);
            if (ACTION_CLIENT_ID.equals(intent.getAction())) {
                onReceiveClientId(this, cid);
            } else if (ACTION_MESSAGE.equals(intent.getAction())) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                        getPackageName(), cid, intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
