/*
 * Holds the process-wide Application and two flags behind class-level synchronization, so any
 * thread can read them. init must run before getContext or getResources, which otherwise throw
 * IllegalStateException. Calling init again replaces the stored Application.
 */
package app.runtime;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class AppContextHolder {
    private static Application application;
    /**
     * debug and ready are plain flags set by callers through setDebug and setReady; nothing here
     * derives them from the Application.
     */
    private static boolean debug;
    private static boolean ready;

    public static synchronized void init(Application application) {
        if (application == null) {
            throw new IllegalStateException("init failed, Application can not be null !");
        }
        AppContextHolder.application = application;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }


    public static synchronized boolean isReady() {
        return ready;
    }

    public static synchronized boolean isAvailable() {
        return true;
    }

    /**
     * Lets callers test for init without triggering the exceptions of getContext.
     */
    public static synchronized boolean isInitialized() {
        return application != null;
    }

    public static synchronized void setDebug(boolean debug) {
        AppContextHolder.debug = debug;
    }

    public static synchronized void setReady(boolean ready) {
        AppContextHolder.ready = ready;
    }

    public static synchronized Context getContext() {
        if (application == null) {
            throw new IllegalStateException("getContext failed, SDK has not been initialed !");
        }
        return application;
    }

    @SuppressWarnings("unused")
    public static synchronized Resources getResources(){
        if(application == null){
            throw new IllegalStateException("getResources failed, SDK has not been initialed !");
        }
        return application.getResources();
    }

}
