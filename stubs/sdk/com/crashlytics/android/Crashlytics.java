/*
 * Only logs the call; the real start sets up crash reporting.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which is not served anywhere. Crashes keep the
 * JVM's own reporting; nothing is sent.
 */
public class Crashlytics {
    public static void start(Context context) {
        Log.d("Crashlytics", "stand-in started for " + context.getPackageName());
    }
}
