package com.fentavo.hzxwremotevideo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of the Android host that Robolectric leaves out: it creates and runs each service the app
 * starts, lets the main looper run for a while, and draws what the screen shows.
 */
public class Host {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Runs the main looper, and each service started meanwhile, for about ms milliseconds. */
    public void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Ends the services it runs. */
    public void close() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** Draws every window shown, bottom first, into a PNG. */
    public static void saveScreen(File png) throws IOException {
        Bitmap screen = null;
        Canvas canvas = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getWidth() == 0 || window.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (screen == null) {
                screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(screen);
                canvas.drawColor(Color.BLACK);
            }
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
