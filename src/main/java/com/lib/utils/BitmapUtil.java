/*
 * Starts the camera or a gallery picker for a result and turns the chosen image into a file or a
 * reduced bitmap. The camera writes to a fixed cache file, which getTempFileFromCamera also
 * returns, so the caller reads that file when the CAMERA_WITH_DATA result arrives. Gallery results
 * come back as a Uri for Uri2File or getThumbnail. Both thumbnail methods decode twice: first only
 * the bounds, then the pixels at a power-of-two sample size.
 */
package com.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图和缩略图
 */
public class BitmapUtil {
	/** 拍照的请求码 */
	public static final int CAMERA_WITH_DATA = 3023;
	/** 相册选图的请求码 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;

	/**
	 * The longest side a thumbnail is reduced toward. sampleSize keeps the result at or above this
	 * where the source is large enough.
	 */
	private static final int THUMBNAIL_SIZE = 320;

	/**
	 * 拍照，照片写入getTempFileFromCamera给出的文件
	 */
	public static void doTakePhoto(Activity activity, Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to the cache file rather than into the result intent, so each new photo
		// overwrites the last one.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFileFromCamera(context)));
		activity.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	public static void doPickPhotoFromGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	public static File getTempFileFromCamera(Context context) {
		// The name is the same on every call, so the file written by doTakePhoto is the one found
		// afterwards.
		return new File(context.getCacheDir(), "camera_temp.jpg");
	}

	/**
	 * file:的Uri直接给出文件，其他Uri的内容复制到缓存目录的文件中
	 */
	public static File Uri2File(Uri uri, Context context) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		// The name is fixed, so each copy replaces the previous gallery copy. A returned file
		// stays valid only until the next call.
		File file = new File(context.getCacheDir(), "gallery_temp.jpg");
		InputStream in = context.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return file;
	}

	public static Bitmap getThumbnail(Uri uri, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels. That pass
		// uses up the stream, so a second stream is opened for the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	public static Bitmap getThumbnail(File file, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	private static int sampleSize(BitmapFactory.Options options) {
		int size = 1;
		// Doubles while halving once more would still leave the long side at least 320. For
		// 1920x1080, 960 and 480 pass and 240 fails, so size is 4 and the bitmap comes out
		// 480x270. Sources whose long side is under 640 stay at 1.
		while (Math.max(options.outWidth, options.outHeight) / (size * 2) >= THUMBNAIL_SIZE) {
			size *= 2;
		}
		return size;
	}
}
