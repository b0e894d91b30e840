package com.fentavo.hzxwremotevideo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import android.support.v4.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of the Android host that Robolectric leaves out: it creates and runs each service the app
 * starts, ends the activities that finish, tells the app which activity is on top and which services run, lets the main looper run for
 * a while, and draws what the screen shows.
 */
public class Host {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Activity top;

    public Host() throws Exception {
        resetLibraries();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                top = activity;
            }

            public void onActivityDestroyed(Activity activity) {
                if (activity == top) {
                    top = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /** Shows an activity and gives its window the focus. */
    public <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Shows the activity an intent names, as the app started it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            activities.add(activity);
            return activity.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Runs the app until it starts another screen of its own, and gives its intent. */
    public Intent next(Activity from) throws Exception {
        for (int i = 0; i < 100; i++) {
            run(100);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(from.getPackageName())) {
                return next;
            }
        }
        throw new AssertionError("no next screen; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper, its clock keeping up with the real one, and each service started meanwhile, for about ms milliseconds. */
    public void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            if (top != null) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = task.baseActivity = top.getComponentName();
                tasks.add(task);
            }
            shadowOf(manager).setTasks(tasks);
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : services.keySet()) {
                ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
                service.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
                running.add(service);
            }
            shadowOf(manager).setServices(running);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            for (ActivityController<? extends Activity> activity : activities) {
                if (activity.get().isFinishing() && !activity.get().isDestroyed()) {
                    activity.pause().stop().destroy();
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Ends the activities and services it runs. */
    public void close() {
        for (ActivityController<? extends Activity> activity : activities) {
            if (!activity.get().isDestroyed()) {
                activity.get().finish();
                activity.pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * What an earlier test left in the libraries' statics (ButterKnife's tap gate, FileProvider's
     * roots in the last test's folders) is reset as a new process would have it.
     */
    public static void resetLibraries() throws Exception {
        Field gate = DebouncingOnClickListener.class.getDeclaredField("enabled");
        gate.setAccessible(true);
        gate.setBoolean(null, true);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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
