package jp.lorvavo.nagisa.camecamera.bbs;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.lorvavo.nagisa.camecamera.common.VolleyImageCache;

/**
 * 掲示板の通信キューと画像キャッシュ。アプリ起動時に一度だけ用意する。
 */
public class BbsContentsManager {
    private static RequestQueue sRequestQueue;
    private static VolleyImageCache sImageCache;

    private BbsContentsManager() {}

    public static void setUp(Context context) {
        sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        sImageCache = new VolleyImageCache(context.getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static VolleyImageCache getImageCache() {
        return sImageCache;
    }
}
