package com.fentavo.hzxwremotevideo.ui;

import android.app.Activity;
import android.content.Context;

import com.fentavo.hzxwremotevideo.ui.activity.CriminalLoginActivity;
import com.fentavo.hzxwremotevideo.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, not a test (scripts/start.sh runs it): Robolectric is the app's host here. It sets the
 * server setting to the visits stand-in (-Dserver, host:port), launches the launcher chosen by
 * -Dlauncher (family: WelcomeActivity, prisoner: CriminalLoginActivity), lets the main looper run
 * for -Dseconds, and saves what the screen shows to target/start/<launcher>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String launcher = System.getProperty("launcher", "family");
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
                .putString("ip", System.getProperty("server", "127.0.0.1:8080")).commit();
        Class<? extends Activity> activity = "prisoner".equals(launcher) ? CriminalLoginActivity.class : WelcomeActivity.class;
        Host host = new Host();
        host.launch(activity);
        host.run(1000L * Integer.parseInt(System.getProperty("seconds", "3")));
        Host.saveScreen(new File("target/start/" + launcher + ".png"));
        host.close();
    }
}
