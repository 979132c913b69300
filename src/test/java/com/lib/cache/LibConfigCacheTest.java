/*
 * Checks how long ConfigCache serves a stored answer under each value of
 * BaseApplication.mNetWorkState, by writing one cached body and backdating its file. The asserts
 * place the limits: state 1 serves at 1 minute but not at 6, state 2 serves at 6 but not at 61,
 * and state 0 still serves at 61.
 */
package com.lib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import com.lib.BaseApplication;
import com.lib.utils.StringUtils;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A cached answer lives 5 min on wifi, 60 min on mobile, for ever without a network. */
@RunWith(RobolectricTestRunner.class)
public class LibConfigCacheTest {

	@Test
	public void cachedUrlExpiresByNetworkState() {
		// Storage is marked as mounted before the cache is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://api.tool.autoprice.example/mobile/downCarPriceList.do?cityId=1";
		String body = "[{\"id\":7}]";
		ConfigCache.setUrlCache(body, url);
		// The cache file sits in mCacheDataDir, named from the URL by replaceUrlWithPlus.
		File file = new File(BaseApplication.mCacheDataDir, StringUtils.replaceUrlWithPlus(url));

		ageMinutes(file, 1);
		BaseApplication.mNetWorkState = 1;
		assertEquals(body, ConfigCache.getUrlCache(url));
		ageMinutes(file, 6);
		assertNull(ConfigCache.getUrlCache(url));
		BaseApplication.mNetWorkState = 2;
		assertEquals(body, ConfigCache.getUrlCache(url));
		ageMinutes(file, 61);
		assertNull(ConfigCache.getUrlCache(url));
		BaseApplication.mNetWorkState = 0;
		assertEquals(body, ConfigCache.getUrlCache(url));
		ConfigCache.removeAllCache();
		// After removeAllCache nothing is served, even in state 0.
		assertNull(ConfigCache.getUrlCache(url));
	}

	private static void ageMinutes(File file, int minutes) {
		// Ages the entry by moving the file's last-modified time back by the given number of
		// minutes.
		file.setLastModified(System.currentTimeMillis() - minutes * 60 * 1000L);
	}
}
