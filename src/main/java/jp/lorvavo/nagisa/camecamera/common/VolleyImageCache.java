/*
 * Backs a Volley ImageLoader with a two-level cache: an LruCache of decoded bitmaps in memory, and
 * PNG files under a kamecamera folder in the app cache directory. getBitmap checks memory first
 * and then decodes the disk file for the url key. putBitmap stores the bitmap in memory and writes
 * the disk file. A disk hit is not put back into the memory cache.
 */
package jp.lorvavo.nagisa.camecamera.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class VolleyImageCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> mCache;
	private File diskCache;

	public VolleyImageCache(final Context ctx) {
		// This is a 10 MiB budget counted in bytes through sizeOf. For example, a 1000x1000
		// ARGB_8888 bitmap has 4000 row bytes times 1000 rows, which is 4,000,000 bytes, so two
		// fit but a third evicts the oldest.
		int maxSize = 1024 * 1024 * 10;
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		diskCache = new File(ctx.getCacheDir() + File.separator
				+ "kamecamera");
		diskCache.mkdirs();
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap ret = mCache.get(url);
		if (ret == null) {
			File diskFile = resolveDiskFile(url);
			if (diskFile != null && diskFile.exists()) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				try {
					FileInputStream in = new FileInputStream(diskFile);
					ret = BitmapFactory.decodeStream(in, null, options);
					IOUtils.closeQuietly(in);
					if (ret != null)
						Log.d("FILE CACHE", "disk cache hit: " + url);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else
			Log.d("FILE CACHE", "memory hit: " + url);
		return ret;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Locking on the LruCache keeps concurrent puts from interleaving their disk writes.
		synchronized (mCache) {
			mCache.put(url, bitmap);
			FileOutputStream fOut = null;
			try {
				File diskFile = resolveDiskFile(url);
				if (diskFile != null) {
					diskFile.getParentFile().mkdirs();
					diskFile.createNewFile();
					fOut = new FileOutputStream(diskFile.getPath());
					// ここでPNG変換してるからさらに重い
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(fOut);
			}
		}
	}

	private File resolveDiskFile(String url) {
		// The url key is appended to the cache path as it is. The canonical-path check returns
		// null when the key resolves outside the cache folder, for example through .. segments,
		// and both callers then skip the disk.
		File file = new File(diskCache.getPath() + File.separator + url);
		try {
			String base = diskCache.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
