package jp.lorvavo.nagisa.camecamera;

import android.app.Application;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import jp.lorvavo.nagisa.camecamera.bbs.BbsContentsManager;

public class KameCameraApp extends Application {
    /**
     * Google Analytics のトラッカー
     */
    public static Tracker Tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Tracker = EasyTracker.getInstance(this);
        BbsContentsManager.setUp(this);
    }
}
