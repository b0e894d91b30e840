/*
 * Stand-in for the GeTui push SDK (com.igexin.sdk, not served): the members the app calls. initialize
 * starts the app's push core service, whose GTServiceManager gives this install a client id and
 * fetches the pass-through messages held for it from the visits backend stand-in; both reach the
 * registered GTIntentService.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends Service> serviceClass;
    Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        this.serviceClass = serviceClass;
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
        GTServiceManager.getInstance().deliverClientId(context);
    }

    public void stopService(Context context) {
        if (serviceClass != null) {
            context.stopService(new Intent(context, serviceClass));
        }
    }
}
