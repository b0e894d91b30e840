/*
 * Application subclass that sets up process-wide services at startup and keeps shared state in
 * static fields such as ip, token, userType and a visible-activity counter. It also tracks live
 * activities in a stack: callers add and remove them through pushActivity and popActivity.
 * popAllActivityEx and exit walk that stack to finish activities, and exit also stops logging and
 * the conference service before ending the process. Every change to the stack is made while
 * holding the TAG string as a lock.
 */
package com.fentavo.hzxwremotevideo;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import com.fentavo.hzxwremotevideo.utils.IpGetUtil;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.wh2007.base.log.WHLog;
import com.wh2007.conf.impl.ConfManager;

import java.util.Iterator;
import java.util.Stack;

public class XwVideoApp extends MultiDexApplication {
    private static final String TAG = "XwVideoApp";
    private static Application application;
    private static XwVideoApp mInstance;
    public static String ip;
    public static String token;
    public static String userType = "jiashu";
    /**
     * Number of activities currently visible. isAppRunningFront treats any value above zero as
     * foreground.
     */
    public static int activityVisiableCount = 0;
    public static int currentapiVersion = Build.VERSION.SDK_INT;
    public static String fcid;
    private Stack<Activity> mActivities = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static references are assigned first, so getInstance and getApplication return this
        // object from here on.
        mInstance = this;
        application = this;
        ip = IpGetUtil.getIPAddress(application);
        // The returned instance is not kept; the call is made only for its setup effect on the
        // "UserData" preferences.
        SharedPreferencesUtil.getInstance(application, "UserData");
        ConfManager.setDebug(false);
        ConfManager.install(this);
        ConfManager.getInstance().startConf();
        WHLog.start("https://video-log.example");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static XwVideoApp getInstance() {
        return mInstance;
    }

    public void pushActivity(Activity act) {
        // Uses the TAG string as the lock object, the same one taken by popActivity and
        // popAllActivityEx, so stack changes do not interleave.
        synchronized (TAG) {
            this.mActivities.add(act);
        }
    }

    public void popActivity(Activity act) {
        synchronized (TAG) {
            this.mActivities.remove(act);
        }
    }

    public void popAllActivity() {
        popAllActivityEx(null);
    }

    /**
     * Finishes every tracked activity whose class is not clz and keeps those whose class is clz.
     * It takes the first element size times, removing it each pass, then re-adds the kept ones in
     * their original relative order. Example: a stack of [A, B, A] with clz A finishes B and
     * leaves [A, A]. With clz null, getClass().equals(null) is false for every activity, so all of
     * them are finished.
     */
    public void popAllActivityEx(Class clz) {
        Stack<Activity> remainStack = new Stack<>();
        synchronized (TAG) {
            int size = this.mActivities.size();
            for (int i = size; i > 0; i--) {
                Activity activity = this.mActivities.firstElement();
                if (activity != null) {
                    if (activity.getClass().equals(clz)) {
                        remainStack.add(activity);
                    } else {
                        activity.finish();
                    }
                }
                this.mActivities.remove(activity);
            }
            if (remainStack.size() > 0) {
                this.mActivities.addAll(remainStack);
            }
        }
    }

    /**
     * Walks the stack from bottom to top and stops at the first activity whose class equals clz.
     * This read does not take the TAG lock.
     */
    public boolean existActivity(Class clz) {
        boolean bExist = false;
        Iterator<Activity> it = this.mActivities.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().getClass().equals(clz)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Teardown order: stop remote logging, finish all tracked activities, stop the conference
     * service, then end the process.
     */
    public void exit() {
        WHLog.stop();
        popAllActivity();
        ConfManager.getInstance().stopConf();
        System.exit(0);
        Process.killProcess(Process.myPid());
    }

    public static boolean isAppRunningFront() {
        return activityVisiableCount > 0;
    }

    /**
     * Each true adds one to the visible count and each false removes one. The count is floored at
     * zero, so an extra false leaves it at 0 and isAppRunningFront keeps returning false.
     */
    public static void setIsAppRunningFront(boolean isRunningFront) {
        if (isRunningFront) {
            activityVisiableCount++;
        } else if (activityVisiableCount > 0) {
            activityVisiableCount--;
        }
    }

    public static Application getApplication() {
        return application;
    }
}
