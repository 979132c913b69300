/*
 * Robolectric tests of two list widgets inside real app activities, with TestSupport.server()
 * called before each test. The first test pages through the price list in the view-price tab,
 * pulls it down to refresh and clicks a row. The second touches the letter bar in the brand screen
 * and follows the list's first visible row and pinned header. Both use idleUntil to wait for
 * loading before checking.
 */
package com.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.lib.engine.render.listview.PinnedHeaderListView;
import com.lib.engine.render.listview.PullDownView;
import com.lib.engine.render.view.MLetterView;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.tab.uploadprice.BrandActivity;
import com.raldero.cjx.tab.viewprice.ViewPriceTabActivity;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-down list (refresh, load more) and the brand list's letter bar. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static int rows(ListView list) {
		// Footer rows, such as the load-more footer, are left out so the count covers data rows
		// only. A list with no adapter counts as empty.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event at x 20, with the down time equal to the event time. It is
		// recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, 20, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void scrollToEnd(final ListView list, final int expected) {
		// Selecting the last data row brings the list to its end, which is what triggers loading
		// the next page.
		list.setSelection(rows(list) - 1);
		TestSupport.idleUntil(() -> rows(list) == expected, 10000);
		assertEquals(expected, rows(list));
	}

	@Test
	public void pullDownListRefreshesAndLoadsMore() {
		ViewPriceTabActivity activity = Robolectric.buildActivity(ViewPriceTabActivity.class).setup().get();
		PullDownView pullDownView = (PullDownView) activity.findViewById(R.id.pulldownview);
		final ListView list = pullDownView.getListView();
		TestSupport.idleUntil(() -> rows(list) >= 10, 10000);
		assertEquals(0, list.getHeaderViewsCount());
		TextView footerText = (TextView) pullDownView.findViewById(R.id.pulldown_footer_text);
		// The footer shows while more pages may remain.
		assertEquals(View.VISIBLE, footerText.getVisibility());

		// 23 published prices in Beijing, 10 a page: reaching the end loads the next page.
		scrollToEnd(list, 20);
		// The third page holds the last 3 rows, making 23 in total.
		scrollToEnd(list, 23);
		list.setSelection(22);
		TestSupport.idleFor(500);
		assertEquals(23, rows(list));
		// After a further wait at the end, no fourth page appears and the footer is hidden.
		assertEquals(View.GONE, footerText.getVisibility());

		list.setSelection(0);
		TestSupport.idleFor(100);
		TextView headerText = (TextView) pullDownView.findViewById(R.id.pulldown_header_text);
		// A drag from y 20 to 400 in two moves, far enough for the header to switch to its
		// release-to-refresh text.
		touch(pullDownView, MotionEvent.ACTION_DOWN, 20);
		touch(pullDownView, MotionEvent.ACTION_MOVE, 200);
		touch(pullDownView, MotionEvent.ACTION_MOVE, 400);
		assertEquals(activity.getString(R.string.app_list_header_refresh_up), headerText.getText().toString());
		touch(pullDownView, MotionEvent.ACTION_UP, 400);
		// Releasing starts the refresh, which reloads from the first page, so the list drops back
		// to 10 rows and the footer returns.
		assertEquals(activity.getString(R.string.app_list_header_refreshing), headerText.getText().toString());
		TestSupport.idleUntil(() -> rows(list) == 10, 10000);
		assertEquals(10, rows(list));
		assertEquals(View.VISIBLE, footerText.getVisibility());
		TestSupport.idleFor(100);
		// The header's outer container, the text's grandparent, collapses to height 0 once the
		// refresh ends.
		assertEquals(0, ((View) headerText.getParent().getParent()).getHeight());

		// Row positions are listData's: row 0 is the dearest price (high to low by default), id 11.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(11, TestSupport.nextIntent(activity).getIntExtra("PriceId", -1));
	}

	private static void touchLetter(MLetterView bar, int action, char letter) {
		// Targets the middle of the letter's slot, matching MLetterView's mapping. For 'B', y is
		// 1.5 × height / 26, which the bar truncates to slot 1.
		touch(bar, action, (letter - 'A' + 0.5f) * bar.getHeight() / 26);
	}

	@Test
	public void letterBarMovesBrandListToTheLetter() throws Exception {
		BrandActivity activity = Robolectric.buildActivity(BrandActivity.class).setup().get();
		final PinnedHeaderListView list = activity.mBrandList;
		// Eight brands, counted by letter as listed below: 1 + 3 + 1 + 2 + 1.
		TestSupport.idleUntil(() -> list.getCount() == 8, 10000);
		MLetterView bar = (MLetterView) activity.findViewById(R.id.MyLetterListView01);
		assertEquals(View.VISIBLE, bar.getVisibility());
		TestSupport.idleFor(100);
		assertTrue(bar.getHeight() > 0);
		// mHeaderView is private, so reflection reads the pinned header in order to check its
		// shortName text.
		Field header = PinnedHeaderListView.class.getDeclaredField("mHeaderView");
		header.setAccessible(true);
		TextView pinned = (TextView) ((View) header.get(list)).findViewById(R.id.shortName);

		// Brands: A 奥迪; B 宝马, 本田, 别克; D 大众; F 丰田, 福特; X 现代.
		touchLetter(bar, MotionEvent.ACTION_DOWN, 'B');
		TestSupport.idleFor(100);
		// 宝马 is row 1, the first B brand after the single A brand.
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals("B", pinned.getText().toString());

		touchLetter(bar, MotionEvent.ACTION_MOVE, 'C');
		TestSupport.idleFor(100);
		// No brand starts with C, so the list stays where it was.
		assertEquals(1, list.getFirstVisiblePosition());

		touchLetter(bar, MotionEvent.ACTION_MOVE, 'A');
		// UP clears the bar's highlight, but the list keeps the position set by A.
		touchLetter(bar, MotionEvent.ACTION_UP, 'A');
		TestSupport.idleFor(100);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals("A", pinned.getText().toString());
	}
}
