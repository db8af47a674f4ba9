/*
 * The real send queues the hit for dispatch; this one only logs it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's Tracker, which is not served anywhere. It only logs each hit
 * and sends nothing.
 */
public class Tracker {
    public void send(Map<String, String> params) {
        Log.d("Tracker", "hit " + params);
    }
}
