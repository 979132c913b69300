/*
 * Gets bitmaps for URLs through three levels: a process-wide map of soft references, files under
 * the app cache directory, and an HTTP GET. A bitmap found on disk or downloaded is put into the
 * memory map. Downloaded bytes are written to disk only when they decode. clearCache empties both
 * levels without needing an instance.
 */
package com.lib.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lib.utils.FileUtils;
import com.lib.utils.L;
import com.lib.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络图片缓存：内存缓存和缓存目录下的磁盘缓存，都没有时从网络下载
 */
public class WebImageCache {
	private static final String TAG = "WebImageCache";
	private static final String DISK_CACHE_DIR = "web_image_cache";

	/**
	 * Static, so every instance shares it; the garbage collector may clear an entry's bitmap,
	 * which then reads as a miss.
	 */
	private static final Map<String, SoftReference<Bitmap>> mMemoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private final File mDiskCacheDir;

	public WebImageCache(Context context) {
		mDiskCacheDir = getDiskCacheDir(context);
		// Creates the directory if it is absent, so later saves can open files in it.
		mDiskCacheDir.mkdirs();
	}

	private static File getDiskCacheDir(Context context) {
		return new File(context.getApplicationContext().getCacheDir(), DISK_CACHE_DIR);
	}

	public Bitmap getFromMemory(String url) {
		SoftReference<Bitmap> ref = mMemoryCache.get(url);
		return ref == null ? null : ref.get();
	}

	/**
	 * 依次从内存、磁盘、网络取图片，失败返回null；会访问网络，不可在主线程调用
	 */
	public Bitmap get(String url) {
		Bitmap bitmap = getFromMemory(url);
		if (bitmap != null) {
			return bitmap;
		}
		// The file name comes from MD5.getMD532 of the URL, so one URL maps to one file.
		File file = new File(mDiskCacheDir, MD5.getMD532(url));
		if (file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// A missing file, or one that does not decode, falls through to the network.
		if (bitmap == null) {
			byte[] data = download(url);
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// Bytes that do not decode are neither saved nor returned.
				if (bitmap != null) {
					save(file, data);
				}
			}
		}
		if (bitmap != null) {
			mMemoryCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	private byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 s to connect and 20 s between reads; a timeout lands in the catch and
			// gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return FileUtils.readStream(conn.getInputStream());
		} catch (Exception e) {
			L.d(TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void save(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write is only logged; the caller still gets the decoded bitmap.
			L.d(TAG, "save " + file + " failed: " + e);
		}
	}

	/**
	 * 清空内存和磁盘缓存，磁盘缓存的文件全部删掉时返回true
	 */
	public static boolean clearCache(Context context) {
		mMemoryCache.clear();
		boolean ret = true;
		File[] files = getDiskCacheDir(context).listFiles();
		// listFiles gives null when the directory is missing, and that counts as success.
		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					ret = false;
				}
			}
		}
		return ret;
	}
}
