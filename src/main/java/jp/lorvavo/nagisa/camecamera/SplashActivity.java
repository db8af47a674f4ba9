/*
 * Shows a portrait splash screen while counting launches and starting the sticker data request,
 * then hands over to MainActivity after 1.5 seconds. Each start increments "launch_times" in the
 * "KameCamera" preferences and sends the new count to analytics. MainActivity keeps its own
 * separate "launched" counter in the same file.
 */
package jp.lorvavo.nagisa.camecamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.google.analytics.tracking.android.MapBuilder;

import jp.lorvavo.nagisa.camecamera.stickerShop.StickerDirector;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /****************起動回数取得とトラッキング****************/

        //
        // 起動回数カウントアップ
        //
        SharedPreferences pref = getSharedPreferences("KameCamera", MODE_PRIVATE);
        int num = pref.getInt("launch_times", 0);
        SharedPreferences.Editor editor = pref.edit();
        // The pre-increment means the stored value and the value reported below are the same new
        // count. Example: a stored 4 becomes 5, and 5 is sent.
        editor.putInt("launch_times", ++num).commit();

        // Google Analytics パラメータ送信
        KameCameraApp.Tracker.send(MapBuilder.createEvent(
        			"\u30b3\u30f3\u30c6\u30f3\u30c4", "\u8d77\u52d5", String.valueOf(num) + "\u56de", 1L).build());

        /*****************************************************/

    	super.onCreate(savedInstanceState);
        // This runs after super.onCreate but still before setContentView, which is the point at
        // which window features become fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /*
         * スプラッシュ表示中にステッカー情報を取得する
         */
        StickerDirector.getInstance(this).requestStickerDataAsync(
                "http://api.sticker-store.example/api/get_category_posts?post_type=item&slug=iphone-ja&custom_fields=name,icon_url,point,sample_image,file_urls,rank_sort_number,recommend_sort_number",
                new StickerDirector.Callback() {

                    @Override
                    public void succeed() {
                        // データ取得に成功した時の処理
                        Log.d(TAG, "Succeed Load Sticker Data");
                    }

                    @Override
                    public void failed(String exception) {
                        // データ取得に失敗した時の処理
                        Log.d(TAG, "Failed Load Sticker Data");
                    }
                }
        );

        // 1.5秒後にメイン画面へ遷移
        Handler h = new Handler();
        // After 1500 ms, MainActivity is opened and the splash is finished so Back does not return
        // to it, unless the splash was already closed. The sticker request may still be running.
        h.postDelayed(new Runnable() {
        	@Override
			public void run() {
        		if (isFinishing()) return;
        		// The timer does not wait for the sticker request to finish before opening the
        		// main screen.
        		Intent i = new Intent(SplashActivity.this, MainActivity.class);
        		startActivity(i);
        		finish();
        	}
        },1500);
    }

    @Override
    protected void onStart() {
        super.onStart();

    	// タイトルバー無効化
    	if(getSupportActionBar() != null) {
    		// Runs on every start, so the action bar stays hidden each time the splash becomes
    		// visible.
    		getSupportActionBar().hide();
    	}

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
