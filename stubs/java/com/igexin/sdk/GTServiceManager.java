/*
 * Stand-in for the GeTui push SDK's core (com.igexin.sdk.GTServiceManager), run by the app's push
 * service. It keeps one client id per install and, while the service runs, asks the visits backend
 * stand-in every second for the pass-through messages held for that id
 * (GET <server base>/stubPush?clientid=<cid>, a JSON array of payload strings), handing each to the
 * registered GTIntentService.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Thread poller;
    private String clientId;

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Service service) {
        final Context app = service.getApplicationContext();
        poller = new Thread("GTServiceManager") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        poll(app);
                    } catch (Exception e) {
                        // the backend is not reachable yet; asked again next second, as after a good poll
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        poller.start();
        deliverClientId(app);
    }

    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    public void onLowMemory() {
    }

    synchronized String clientId(Context context) {
        if (clientId == null) {
            SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
            clientId = prefs.getString("clientid", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("clientid", clientId).apply();
            }
        }
        return clientId;
    }

    /** Gives the client id to the registered GTIntentService once both the core and it are there. */
    void deliverClientId(Context context) {
        if (poller != null) {
            deliver(context, new Intent(GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(context)));
        }
    }

    private void poll(Context context) throws Exception {
        String cid = clientId(context);
        URL url = new URL(CommonNetWorkConfig.COMMON_IP + "/stubPush?clientid=" + URLEncoder.encode(cid, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JSONArray payloads = new JSONArray(body.toString("UTF-8"));
            for (int i = 0; i < payloads.length(); i++) {
                deliver(context, new Intent(GTIntentService.ACTION_MESSAGE)
                        .putExtra(GTIntentService.EXTRA_CLIENT_ID, cid)
                        .putExtra(GTIntentService.EXTRA_MESSAGE_ID, cid + "-" + System.currentTimeMillis() + "-" + i)
                        .putExtra(GTIntentService.EXTRA_PAYLOAD, payloads.getString(i).getBytes("UTF-8")));
            }
        } finally {
            conn.disconnect();
        }
    }

    private void deliver(final Context context, final Intent intent) {
        final Class<? extends GTIntentService> target = PushManager.getInstance().intentServiceClass;
        if (target == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                context.startService(intent.setClass(context, target));
            }
        });
    }
}
