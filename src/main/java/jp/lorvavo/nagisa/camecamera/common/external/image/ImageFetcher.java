/*
 * Shows images from URLs in ImageViews. loadImage takes a bitmap from the memory cache at once, or
 * blanks the view and starts a LoadTask on the shared thread pool. The task waits while work is
 * paused, decodes pending or on-disk bytes from ImageCache (downloading and storing them first
 * when there are none), and shrinks them by a power of two toward mImageSize. Decoded bitmaps go
 * into the memory cache, and a result is shown only if the view's latest request is still for that
 * URL. addImageCache must run before any other public method, because they all use mImageCache.
 */
package jp.lorvavo.nagisa.camecamera.common.external.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.io.IOUtils;

/**
 * URLの画像を裏で読み込み、指定サイズに縮小して ImageView に表示する。
 * 読み込んだ画像は ImageCache に入れる。
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";

    private final int mImageSize;
    private ImageCache mImageCache;
    /**
     * Read on pool threads and in onPostExecute; once it is true, new tasks return null and
     * finished tasks show nothing.
     */
    private boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    /**
     * Guards mPauseWork; paused tasks wait on this object and setPauseWork wakes them.
     */
    private final Object mPauseWorkLock = new Object();
    /** ImageView ごとに最後に頼まれたURL。古い読み込み結果で上書きしないため */
    private final Map<ImageView, String> mRequestedUrls = new WeakHashMap<ImageView, String>();

    /**
     * @param imageSize 縮小後の縦横の目安 (px)
     */
    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void loadImage(String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        // Recorded before the lookup, so a task still running for an earlier URL on this view
        // cannot overwrite the new image.
        mRequestedUrls.put(imageView, url);
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Clears the old picture so a reused view does not show a stale image while loading.
            imageView.setImageDrawable(null);
            new LoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * @return キャッシュにある画像。無ければ null
     */
    public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap == null) {
            // Falls back to pending or on-disk bytes and decodes them on the calling thread; this
            // path never downloads.
            bitmap = decodeFromCache(url);
        }
        return bitmap;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // Only an unpause wakes waiting tasks, and each one rechecks the flag in its loop.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void flushCache() {
        mImageCache.flush();
    }

    public void closeCache() {
        mImageCache.close();
    }

    private Bitmap decodeFromCache(String url) {
        byte[] data = mImageCache.getDataFromDiskCache(url);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int inSampleSize = 1;
        // Doubles while both halved sides stay at least mImageSize. For 1600x1200 with a size of
        // 300 it goes 1, then 2 (800x600), then 4 (400x300), and stops before 8, where 200 < 300.
        while (options.outWidth / (inSampleSize * 2) >= mImageSize
                && options.outHeight / (inSampleSize * 2) >= mImageSize) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Null when the bytes cannot be decoded, and then nothing enters the memory cache.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null) {
            mImageCache.addBitmapToMemCache(url, bitmap);
        }
        return bitmap;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, which the task logs before it
            // returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        } finally {
            // Runs after the stream is closed, and also when reading throws.
            connection.disconnect();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mUrl;
        private final ImageView mImageView;

        LoadTask(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // The flag is rechecked after each wake; an interrupt ends the task with null.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (mExitTasksEarly) {
                return null;
            }
            Bitmap bitmap = decodeFromCache(mUrl);
            if (bitmap == null) {
                try {
                    mImageCache.addDataToDiskCache(mUrl, download(mUrl));
                    // Decodes from the pending map, since the bytes are not on disk until flush.
                    bitmap = decodeFromCache(mUrl);
                } catch (IOException e) {
                    Log.e(TAG, "load failed: " + mUrl, e);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Drops the bitmap when tasks are exiting early or the view has since asked for
            // another URL; the memory cache keeps it either way.
            if (bitmap != null && !mExitTasksEarly && mUrl.equals(mRequestedUrls.get(mImageView))) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
