// Stand-in for Crashlytics crash reporting: a crash is written to the Android log, then handled
// as before.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static boolean started;

    @Override
    protected void start() {
        // Each screen starts the kit again; the handler goes in once.
        if (started)
            return;
        started = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("Crashlytics", "Crash in thread " + thread.getName(), throwable);
                if (previous != null)
                    previous.uncaughtException(thread, throwable);
            }
        });
    }
}
