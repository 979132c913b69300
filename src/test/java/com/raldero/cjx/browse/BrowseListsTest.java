/*
 * Checks the guess-like, top-price and recommend list screens against the stub server. Each test
 * opens a screen, waits for rows read straight from the ListView, and checks their content or
 * order against server data. The two tab tests then reopen the screen with a broken client to
 * prove the list comes from ConfigCache, restore the network, raise a counter on the server with a
 * plain GET, and pull to refresh until the first row shows the new count. openRow ties a row click
 * to a details intent carrying that row's id.
 */
package com.raldero.cjx.browse;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import com.lib.cache.ConfigCache;
import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.model.GuessInfo;
import com.raldero.cjx.model.RecommendInfo;
import com.raldero.cjx.model.TopPriceInfo;
import com.raldero.cjx.tab.guess.GuessLikeActivity;
import com.raldero.cjx.tab.recommend.RecommendTabActivity;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.raldero.cjx.tab.topprice.TopPriceTabActivity;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guess you like, the top prices tab and the recommend tab. */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest extends BrowseTestBase {

	/**
	 * A plain GET outside the app, used to raise a counter on the server; the body is read fully
	 * and the stream closed by try-with-resources.
	 */
	private static void get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}

	/** A row opens the details of its price. */
	private static Intent openRow(Activity a, int position) {
		rowClick(a, position);
		Intent i = TestSupport.nextIntent(a);
		assertEquals(PricesDetailsActivity.class.getName(), i.getComponent().getClassName());
		// The id sent to the details screen must be the row item's own id field.
		assertEquals(idOf(rows(a).get(position)), i.getIntExtra("PriceId", 0));
		return i;
	}

	@Test
	public void guessListsLikePricesAndOpensThemWithoutGuess() {
		// The price id goes in as the String "1", the same form the details screen sends.
		GuessLikeActivity g = open(GuessLikeActivity.class, intent(GuessLikeActivity.class).putExtra("id", "1"), false);
		until(() -> rows(g).size() > 0);
		List<GuessInfo> rows = rows(g);
		// At most 10 rows, none of them price 1 itself, each with state 1, and the first sharing
		// price 1's series name.
		assertTrue(rows.size() <= 10);
		assertEquals(server.price(1).get("seriesName").getAsString(), rows.get(0).seriesName);
		for (GuessInfo p : rows) {
			assertNotEquals(1, p.id);
			assertEquals(1, p.state);
		}
		// A refresh must give back the same number of rows, not append a second copy.
		pullToRefresh(g);
		TestSupport.idleFor(1000);
		assertEquals(rows.size(), rows(g).size());

		Intent i = openRow(g, 2);
		assertEquals(1, i.getIntExtra("details_from", 0));
		PricesDetailsActivity d = open(PricesDetailsActivity.class, i, false);
		until(() -> !text(d, R.id.prices_detailes_top_num).isEmpty());
		assertFalse(d.findViewById(R.id.guess_like).isShown());
	}

	@Test
	public void topPricesComeFromTheCacheFirstAndRefresh() throws Exception {
		// Deleting the cache first makes the first open fetch from the server, which then writes
		// the cache.
		ConfigCache.delUrlCache(AppApplicationApi.TOP_PRICE_URL);
		TopPriceTabActivity a = open(TopPriceTabActivity.class, intent(TopPriceTabActivity.class), false);
		until(() -> rows(a).size() > 0);
		List<TopPriceInfo> rows = rows(a);
		// Price 11 leads, and the rows keep a non-increasing topCount.
		assertEquals(11, rows.get(0).id);
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).topCount >= rows.get(i).topCount);
		}
		assertNotNull(ConfigCache.getUrlCache(AppApplicationApi.TOP_PRICE_URL));
		synchronized (server) {
			String last = null;
			for (String r : server.requests) {
				last = r.contains("downTopCarPriceList") ? r : last;
			}
			// Split with limit -1 keeps trailing empty pieces, so pieces − 1 counts the
			// occurrences: "a&orderByPrice=1" gives 2 pieces, one occurrence.
			assertEquals(last, 1, last.split("orderByPrice=", -1).length - 1);
		}

		// without the network the cached list is shown
		TopPriceTabActivity cached = open(TopPriceTabActivity.class, intent(TopPriceTabActivity.class), true);
		// Reopened with a broken client, the same rows come from the cache and the page-info view
		// stays hidden.
		assertEquals(rows.size(), rows(cached).size());
		assertFalse(cached.findViewById(R.id.mPageInfoView).isShown());
		int top = rows.get(0).topCount;
		get(AppApplicationApi.PRICETOPCOUNT + "id=11");
		// The GET above raised price 11's count on the server; once the network is back, a refresh
		// must show top + 1, with the label "N 次 " keeping its trailing space.
		brokenNet(cached, false);
		pullToRefresh(cached);
		until(() -> ((TopPriceInfo) rows(cached).get(0)).topCount == top + 1);
		assertEquals((top + 1) + " 次 ", text(cached, R.id.item_up));
		openRow(cached, 1);
	}

	@Test
	public void recommendedPricesComeFromTheCacheFirstAndRefresh() throws Exception {
		// Same flow as the top list, but ordered by clickCount.
		ConfigCache.delUrlCache(AppApplicationApi.RECOMMEND_URL);
		RecommendTabActivity a = open(RecommendTabActivity.class, intent(RecommendTabActivity.class), false);
		until(() -> rows(a).size() > 0);
		List<RecommendInfo> rows = rows(a);
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).clickCount >= rows.get(i).clickCount);
		}
		assertNotNull(ConfigCache.getUrlCache(AppApplicationApi.RECOMMEND_URL));

		RecommendTabActivity cached = open(RecommendTabActivity.class, intent(RecommendTabActivity.class), true);
		assertEquals(rows.size(), rows(cached).size());
		assertFalse(cached.findViewById(R.id.mPageInfoView).isShown());
		int first = rows.get(0).id, clicks = rows.get(0).clickCount;
		get(AppApplicationApi.CARPRICEBYID + "id=" + first); // one more click
		// The GET above fetched the first price by id, which the server counts as a click; after
		// refresh that row must still lead with clicks + 1.
		brokenNet(cached, false);
		pullToRefresh(cached);
		until(() -> ((RecommendInfo) rows(cached).get(0)).clickCount == clicks + 1);
		assertEquals(first, idOf(rows(cached).get(0)));
		openRow(cached, 0);
	}
}
