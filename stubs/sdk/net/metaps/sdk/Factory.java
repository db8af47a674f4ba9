/*
 * initialize only sets a flag that launchOfferWall logs. The wall is a notice dialog posted to the
 * UI thread, so the call returns before it shows and no points ever arrive.
 */
package net.metaps.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Stand-in for the metaps offer wall, which is not served anywhere. The wall is an outside
 * service: here it opens a plain dialog saying so, and it never awards points.
 */
public class Factory {
    private static boolean sInitialized;

    public static void initialize(Activity activity, Object receiver, String clientId,
            String appId, String appKey, int mode) {
        sInitialized = true;
        Log.d("metaps", "stand-in initialized for " + appId);
    }

    /** May be called off the main thread, as the shop does. */
    public static void launchOfferWall(final Activity activity, final String userId,
            final String scenario) {
        Log.d("metaps", "offer wall for " + userId + " scenario " + scenario
                + (sInitialized ? "" : " before initialize"));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("metaps")
                        .setMessage("オファーウォール (スタンドイン): この環境では利用できません")
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }
}
