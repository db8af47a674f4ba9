/*
 * Keeps images in two tiers: decoded bitmaps in an LruCache limited by byte size, and raw
 * downloaded bytes in a folder named by the caller under the app's cache directory.
 * addDataToDiskCache only holds bytes in a pending map, and they reach disk when flush or close
 * runs. getDataFromDiskCache looks in that map before it looks on disk, so fresh data is visible
 * before it is written. Disk files are named by the MD5 of the URL, and the three disk methods are
 * synchronized on the instance, so a flush and a lookup never interleave.
 */
package jp.lorvavo.nagisa.camecamera.common.external.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 画像のメモリキャッシュとディスクキャッシュ。
 * ディスクキャッシュは名前ごとのフォルダで、同じ名前を使う画面どうしで共有される。
 * ダウンロードしたデータは flush でディスクに書き出す。
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    public static class ImageCacheParams {
        private final File mDiskCacheDir;
        /**
         * Default share of the heap: 0.1 of a 64 MiB maxMemory gives a limit of about 6.7 million
         * bytes.
         */
        private float mMemCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            mDiskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * @param percent 使用可能メモリのうちメモリキャッシュに使う割合
         */
        public void setMemCacheSizePercent(float percent) {
            mMemCacheSizePercent = percent;
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;
    private final Map<String, byte[]> mPendingWrites = new HashMap<String, byte[]>();

    public ImageCache(ImageCacheParams params) {
        // The limit is in bytes because sizeOf below counts bytes; the float share times the long
        // maxMemory is rounded to an int.
        int maxSize = Math.round(params.mMemCacheSizePercent * Runtime.getRuntime().maxMemory());
        mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts a bitmap by its pixel bytes: a 400x300 ARGB_8888 bitmap has 1600 row
                // bytes times 300 rows, 480000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        mDiskCacheDir = params.mDiskCacheDir;
        mDiskCacheDir.mkdirs();
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    /**
     * ダウンロードしたデータを書き出し待ちにする
     */
    public synchronized void addDataToDiskCache(String url, byte[] data) {
        mPendingWrites.put(url, data);
    }

    /**
     * @return 書き出し待ちかディスク上のデータ。無ければ null
     */
    public synchronized byte[] getDataFromDiskCache(String url) {
        // Pending data wins over a file for the same URL; a failed read is logged and null is
        // returned.
        byte[] data = mPendingWrites.get(url);
        File file = getDiskFile(url);
        if (data == null && file.exists()) {
            try {
                data = FileUtils.readFileToByteArray(file);
            } catch (IOException e) {
                Log.e(TAG, "disk cache read failed: " + url, e);
            }
        }
        return data;
    }

    public synchronized void flush() {
        for (Map.Entry<String, byte[]> entry : mPendingWrites.entrySet()) {
            try {
                FileUtils.writeByteArrayToFile(getDiskFile(entry.getKey()), entry.getValue());
            } catch (IOException e) {
                Log.e(TAG, "disk cache write failed: " + entry.getKey(), e);
            }
        }
        // Cleared even when a write failed, so a failed entry is not retried by a later flush.
        mPendingWrites.clear();
    }

    public void close() {
        flush();
        mMemoryCache.evictAll();
    }

    private File getDiskFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x pads with leading zeros, so a digest that starts with a zero byte still gives
            // a 32-character name.
            return new File(mDiskCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            // Both checked failures become unchecked, including an unsupported charset, which is
            // an IOException.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
