/*
 * Tests the view-price tab: its first page and cache, the sort dialog's effect on order, paging,
 * the search bar and row clicks. sort drives the dialog the way a user would, and assertOrder
 * checks each pair of adjacent total prices against a direction. The cache test writes ConfigCache
 * entries by hand and backdates the file to control whether the tab trusts them.
 */
package com.raldero.cjx.browse;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.lib.BaseApplication;
import com.lib.cache.ConfigCache;
import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.main.MainSearchResult;
import com.raldero.cjx.model.ViewPriceInfo;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.raldero.cjx.tab.viewprice.ViewPriceTabActivity;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The view prices tab, its cache, sort dialog, pages, search bar and rows. */
@RunWith(RobolectricTestRunner.class)
public class BrowseViewPriceTest extends BrowseTestBase {
	/**
	 * The cache key of the tab's first page.
	 */
	private static final String URL = AppApplicationApi.VIEW_PRICE_URL;

	private static ViewPriceTabActivity tab(boolean broken) {
		return open(ViewPriceTabActivity.class, intent(ViewPriceTabActivity.class), broken);
	}

	/** Opens the sort dialog, picks row `choice` and confirms. */
	private static void sort(ViewPriceTabActivity a, int choice) {
		a.findViewById(R.id.right_button).performClick();
		// The latest dialog is the sort dialog that right_button has just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.listView)).performItemClick(null, choice, choice);
		// The confirm control has the id negativeButton, so its text is checked to make sure the
		// right button is pressed.
		TextView ok = (TextView) d.findViewById(R.id.negativeButton);
		assertEquals("确定", ok.getText().toString());
		ok.performClick();
	}

	/**
	 * sign −1 requires non-increasing prices and 1 non-decreasing: 500 then 600 gives compare 1,
	 * passing with 1 and failing with −1.
	 */
	private static void assertOrder(List<ViewPriceInfo> rows, int sign) {
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).totalPrice + " then " + rows.get(i).totalPrice,
					sign * Double.compare(rows.get(i).totalPrice, rows.get(i - 1).totalPrice) >= 0);
		}
	}

	@Test
	public void sortOrdersReachTheServerAndTheListFollows() {
		ConfigCache.delUrlCache(URL);
		ViewPriceTabActivity a = tab(false);
		waitRows(a, 10);
		assertOrder(rows(a), -1); // starts high to low
		assertNotNull("first page cached", ConfigCache.getUrlCache(URL));

		sort(a, 0); // 价格从高到低
		// Price 11 at 885000 is the highest and price 18 the lowest; waiting on the first id shows
		// the reordered list has arrived.
		until(() -> idOf(rows(a).get(0)) == 11);
		assertEquals(885000d, BrowseTestBase.<ViewPriceInfo>rows(a).get(0).totalPrice, 0);
		assertOrder(rows(a), -1);

		sort(a, 1); // 价格从低到高
		until(() -> idOf(rows(a).get(0)) == 18);
		assertEquals(18, idOf(rows(a).get(0)));
		// The second page must keep the low-to-high order across all 20 rows.
		loadMore(a);
		waitRows(a, 20);
		assertOrder(rows(a), 1);
		pullToRefresh(a);
		waitRows(a, 10);
		sort(a, 0); // the shared order back to its default
	}

	@Test
	public void freshCacheIsShownWithoutTheNetworkAndStaleCacheIsNot() {
		BaseApplication.mNetWorkState = 1;
		// A hand-written one-row cache entry with id 999; with a broken client the tab can only
		// show it.
		ConfigCache.setUrlCache("[{\"pageCount\":1,\"list\":[{\"id\":999,\"seriesName\":\"缓存\",\"modelName\":\"车\"}]}]", URL);
		ViewPriceTabActivity cached = tab(true);
		waitRows(cached, 1);
		assertEquals(999, idOf(rows(cached).get(0)));
		assertFalse(cached.findViewById(R.id.mPageInfoView).isShown());

		// older than the 5 minutes of wifi: fetched again
		File f = ConfigCache.delUrlCache(URL);
		ConfigCache.setUrlCache("[{\"list\":[{\"id\":999}]}]", URL);
		// Backdating the file by 6 minutes makes the entry stale, so a working client fetches page
		// 1 and id 999 is no longer first.
		assertTrue(f.setLastModified(System.currentTimeMillis() - 6 * 60 * 1000));
		ViewPriceTabActivity stale = tab(false);
		waitRows(stale, 10);
		assertNotEquals(999, idOf(rows(stale).get(0)));
	}

	@Test
	public void searchBarAndRowClick() {
		ViewPriceTabActivity a = tab(false);
		waitRows(a, 10);
		EditText input = (EditText) a.findViewById(R.id.input_et);
		a.findViewById(R.id.search_button).performClick();
		// An empty box gives a toast and starts nothing, so the next intent below comes from the
		// second click.
		assertEquals(a.getString(R.string.search_content_empty), TestSupport.latestToast());
		input.setText("宝马");
		a.findViewById(R.id.search_button).performClick();
		Intent search = TestSupport.nextIntent(a);
		assertEquals(MainSearchResult.class.getName(), search.getComponent().getClassName());
		assertEquals("宝马", search.getStringExtra("search_value"));

		rowClick(a, 3);
		Intent details = TestSupport.nextIntent(a);
		assertEquals(PricesDetailsActivity.class.getName(), details.getComponent().getClassName());
		// Row 3 opens the details of its own price id.
		assertEquals(idOf(rows(a).get(3)), details.getIntExtra("PriceId", 0));
	}
}
