package com.zenvaro.metronome;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have no context of their own.
 */
public class MetronomeApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Ends the app's own process through Android when killProcess is set.
     */
    public static void Kill(boolean killProcess) {
        if (killProcess) android.os.Process.killProcess(android.os.Process.myPid());
    }
}
