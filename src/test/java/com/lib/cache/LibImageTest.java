/*
 * Checks the image view and its cache on three paths: a picture served by the stub server, the
 * default_bk fallback when the server has none, and a picture found only in the disk cache
 * directory. Every test goes through load, which starts a load and waits for any drawable, so the
 * assertions decide which source the drawable came from. The last test loads once, then checks
 * that WebImageCache.clearCache empties that directory.
 */
package com.lib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import com.lib.engine.render.image.SmartImageView;
import com.lib.utils.MD5;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** SmartImageView shows the served picture or the fallback; clear cache empties the image cache. */
@RunWith(RobolectricTestRunner.class)
public class LibImageTest {
	private static final String PIC = "http://api.tool.autoprice.example/pic/series/101.png";

	/**
	 * The wait ends on any drawable, so both the fetched picture and the fallback end it, and the
	 * callers tell the two apart.
	 */
	private SmartImageView load(String url) {
		SmartImageView view = new SmartImageView(RuntimeEnvironment.getApplication());
		view.setImageUrl(url, R.drawable.default_bk);
		TestSupport.idleUntil(() -> view.getDrawable() != null, 15000);
		return view;
	}

	@Test
	public void showsServedPictureOrFallback() {
		TestSupport.server();
		SmartImageView pic = load(PIC);
		assertTrue(pic.getDrawable() instanceof BitmapDrawable);
		// The served picture is 16 pixels wide, unlike the 20-pixel one the disk cache test
		// writes, so the width shows where a bitmap came from.
		assertEquals(16, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());

		SmartImageView missing = load("http://api.tool.autoprice.example/mobile/noSuchPicture.do");
		assertEquals(R.drawable.default_bk, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsPictureHeldOnlyInTheDiskCache() throws Exception {
		// the server has no such picture: only the disk cache can give it
		String url = "http://api.tool.autoprice.example/mobile/noSuchPicture.do?for=diskCache";
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "web_image_cache");
		dir.mkdirs();
		// Cache files are named by MD5.getMD532 of the URL, so writing the PNG here puts it where
		// a lookup for this URL will find it.
		try (FileOutputStream out = new FileOutputStream(new File(dir, MD5.getMD532(url)))) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Width 20 proves the bitmap came from the file written above, since the server answers
		// nothing for this URL.
		assertEquals(20, ((BitmapDrawable) load(url).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void clearCacheEmptiesTheImageCache() {
		TestSupport.server();
		// a URL no other test loads: the memory cache lives as long as the JVM
		load(PIC + "?for=clearCache");
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "web_image_cache");
		// Exactly one file: the picture this load just wrote.
		assertEquals(1, dir.list().length);
		assertTrue(WebImageCache.clearCache(app));
		// list() still returns an array here, so clearing empties the directory but leaves it in
		// place.
		assertEquals(0, dir.list().length);
	}
}
