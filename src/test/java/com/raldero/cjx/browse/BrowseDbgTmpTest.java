package com.raldero.cjx.browse;

import com.lib.BaseApplication;
import com.lib.cache.ConfigCache;
import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.tab.viewprice.ViewPriceTabActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseDbgTmpTest extends BrowseTestBase {
	@Test
	public void dbg() {
		System.err.println("DBG dir=" + BaseApplication.mCacheDataDir + " net=" + BaseApplication.mNetWorkState + " state=" + android.os.Environment.getExternalStorageState());
		System.err.println("DBG cache=" + ConfigCache.getUrlCache(AppApplicationApi.VIEW_PRICE_URL));
		ViewPriceTabActivity a = open(ViewPriceTabActivity.class, intent(ViewPriceTabActivity.class), false);
		TestSupport.idleFor(4000);
		System.err.println("DBG rows=" + rows(a).size() + " load=" + shows(a, R.id.loadingPage) + " err=" + shows(a, R.id.loadingError) + " res=" + shows(a, R.id.loadingResult));
		System.err.println("DBG cache=" + ConfigCache.getUrlCache(AppApplicationApi.VIEW_PRICE_URL));
	}
}
