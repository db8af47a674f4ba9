/*
 * activityStart and activityStop only log; the real ones send screen and session hits.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics v3's EasyTracker: one tracker per process that logs screen starts
 * and stops and sends nothing.
 */
public class EasyTracker extends Tracker {
    private static EasyTracker sInstance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Log.d("EasyTracker", "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d("EasyTracker", "stop " + activity.getClass().getSimpleName());
    }
}
