package jp.lorvavo.nagisa.camecamera.advertise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.camecamera.common.Constants;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁紙広告の一覧と画像を取得してカルーセルに渡す
 */
public class WpAdTask extends AsyncTask<Void, Void, List<Bitmap>> {
    private static final String TAG = "WpAdTask";

    private AdImagePagerAdapter mAdapter;
    private Context mContext;

    public void setAdapter(AdImagePagerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    protected List<Bitmap> doInBackground(Void... params) {
        List<Bitmap> images = new ArrayList<Bitmap>();
        try {
            JSONArray urls = new JSONObject(read(Constants.WP_AD_LIST_URL)).getJSONArray("images");
            for (int i = 0; i < urls.length(); i++) {
                InputStream in = new URL(urls.getString(i)).openStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        images.add(bitmap);
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "wallpaper ads not loaded", e);
        } catch (JSONException e) {
            Log.e(TAG, "wallpaper ad list invalid", e);
        }
        return images;
    }

    @Override
    protected void onPostExecute(List<Bitmap> images) {
        Log.d(TAG, images.size() + " wallpaper ads for " + mContext.getClass().getSimpleName());
        for (Bitmap bitmap : images) {
            mAdapter.addImage(bitmap);
        }
    }

    private static String read(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            in.close();
        }
    }
}
