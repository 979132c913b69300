package com.raldero.cjx.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.main.MainSearchResult;
import com.raldero.cjx.model.ViewPriceInfo;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search results, their pages, refresh, the empty and the error page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSearchTest extends BrowseTestBase {

	private static MainSearchResult search(String text, boolean broken) {
		return open(MainSearchResult.class, intent(MainSearchResult.class).putExtra("search_value", text), broken);
	}

	@Test
	public void matchesPagesRefreshAndOpensARow() {
		// "型" is in the model names of 15 published Beijing prices: pages of 10 and 5.
		MainSearchResult a = search("型", false);
		waitRows(a, 10);
		assertFalse(shows(a, R.id.mPageInfoView));
		for (ViewPriceInfo p : BrowseTestBase.<ViewPriceInfo>rows(a)) {
			assertTrue(p.modelName, (p.seriesName + p.modelName).contains("型"));
			assertEquals("北京", p.purCityName);
		}
		loadMore(a);
		waitRows(a, 15);
		Set<Integer> ids = new HashSet<Integer>();
		for (ViewPriceInfo p : BrowseTestBase.<ViewPriceInfo>rows(a)) {
			ids.add(p.id);
		}
		assertEquals(15, ids.size());
		// page 3 is empty: the list stays, the footer goes
		loadMore(a);
		TestSupport.idleFor(1500);
		assertEquals(15, rows(a).size());
		assertEquals(false, field(a.findViewById(R.id.pulldownview), "mHasMore"));
		// a refresh starts again from page 1, so the next load-more asks for page 2 again
		pullToRefresh(a);
		waitRows(a, 10);
		loadMore(a);
		waitRows(a, 15);

		List<ViewPriceInfo> rows = rows(a);
		rowClick(a, 12);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PricesDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(rows.get(12).id, next.getIntExtra("PriceId", 0));
		assertTrue(next.getBooleanExtra("isNeedGuessIcon", false));
	}

	@Test
	public void noMatchShowsTheResultPage() {
		MainSearchResult a = search("宝马", false);
		waitRows(a, 3);
		MainSearchResult none = search("zzz", false);
		until(() -> shows(none, R.id.loadingResult));
		assertTrue(shows(none, R.id.loadingResult));
		assertEquals(0, rows(none).size());
		// "&" is part of the text, not a new parameter
		MainSearchResult amp = search("宝马&zzz", false);
		until(() -> shows(amp, R.id.loadingResult));
		assertEquals(0, rows(amp).size());
	}

	@Test
	public void failureShowsTheErrorPageAndRetryLoads() {
		MainSearchResult a = search("宝马", true);
		until(() -> shows(a, R.id.loadingError));
		assertTrue(shows(a, R.id.loadingError));
		brokenNet(a, false);
		a.findViewById(R.id.loadingError).performClick();
		waitRows(a, 3);
		assertFalse(shows(a, R.id.mPageInfoView));
	}
}
