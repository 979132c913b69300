/*
 * Shows an image from a URL. A memory hit is shown at once. Otherwise a shared pool of four
 * threads fetches the image through WebImageCache, and the result is posted to the main thread.
 * mUrl records the latest request, so a result that arrives for an older URL is dropped.
 */
package com.lib.engine.render.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lib.cache.WebImageCache;
import com.lib.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示网络图片的ImageView：在后台线程经WebImageCache取图，在主线程显示；URL为空或取图失败时显示备用图片
 */
public class SmartImageView extends ImageView {
	/**
	 * Static, so all views share these four threads.
	 */
	private static final ExecutorService mThreadPool = Executors.newFixedThreadPool(4);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private WebImageCache mWebImageCache;

	private String mUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null);
	}

	public void setImageUrl(final String url, final Integer fallbackResource) {
		// Updated even for an empty URL, so a fetch still pending for an older URL will not
		// overwrite this view.
		mUrl = url;
		if (StringUtils.isNull(url)) {
			// With no fallback, the view keeps whatever image it had.
			if (fallbackResource != null) {
				setImageResource(fallbackResource);
			}
			return;
		}
		// Created lazily, on the first non-empty URL.
		if (mWebImageCache == null) {
			mWebImageCache = new WebImageCache(getContext());
		}
		// Captured in a final local so the background task can use it.
		final WebImageCache cache = mWebImageCache;
		Bitmap bitmap = mWebImageCache.getFromMemory(url);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = cache.get(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 列表行复用时视图可能已换了URL
						if (!url.equals(mUrl)) {
							return;
						}
						if (result != null) {
							setImageBitmap(result);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}
}
