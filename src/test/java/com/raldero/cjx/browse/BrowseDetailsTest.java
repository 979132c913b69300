/*
 * Exercises the price details screen against the stub server: each test opens a screen with
 * BrowseTestBase.open, pumps the main looper with until or idleFor until the asynchronous answer
 * is bound, then compares the views with the server's own JSON for the same price id. The details
 * helper returns only once the top count text is filled, count reads counters back from the server
 * to prove that taps reached it, and favouriteRows reads the app's local favourite table. Tests
 * that change counters read the starting value first, so their expected numbers are relative to
 * it.
 */
package com.raldero.cjx.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import com.google.gson.JsonObject;
import com.lib.engine.render.view.MTouchView;
import com.raldero.cjx.AppApplication;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.tab.guess.GuessLikeActivity;
import com.raldero.cjx.tab.viewprice.CurveView;
import com.raldero.cjx.tab.viewprice.PriceCurveActivity;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.raldero.cjx.tab.viewprice.PricesDetailsBigPicActivity;
import com.umeng.api.sns.UMSnsService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Price details (top, favourite, share, links), the price curve and the big picture. */
@RunWith(RobolectricTestRunner.class)
public class BrowseDetailsTest extends BrowseTestBase {

	/**
	 * Builds a details screen with a working network. A "details_from" extra is put as the int 1,
	 * any other non-null name as boolean true, and null adds no extra.
	 */
	private PricesDetailsActivity details(int id, String extra) {
		Intent i = intent(PricesDetailsActivity.class).putExtra("PriceId", id);
		// details_from goes in as an int because the guess list's rows send it that way (see
		// BrowseListsTest).
		if ("details_from".equals(extra)) {
			i.putExtra(extra, 1);
		} else if (extra != null) {
			i.putExtra(extra, true);
		}
		PricesDetailsActivity a = open(PricesDetailsActivity.class, i, false);
		// The top count label stays empty until the server's answer is bound, so waiting on it
		// hands callers a loaded screen.
		until(() -> !text(a, R.id.prices_detailes_top_num).isEmpty());
		return a;
	}

	/**
	 * Reads the counter from the server's current JSON for the price, so it shows what taps
	 * changed on the server and not what the screen claims.
	 */
	private int count(int id, String name) {
		return server.price(id).get(name).getAsInt();
	}

	/**
	 * Counts rows of the favorite table for this id through the app's own SQLite helper; the
	 * cursor is closed before returning.
	 */
	private static int favouriteRows(int id) {
		Cursor c = AppApplication.mSQLiteHelper.getReadableDatabase()
				.rawQuery("select count(*) from favorite where id = ?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void showsThePriceAndOpensItsScreens() {
		// With isNeedGuessIcon the guess-like button leads to GuessLikeActivity; the last two
		// lines show it hidden without the flag or with details_from.
		PricesDetailsActivity a = details(1, "isNeedGuessIcon");
		JsonObject p = server.price(1);
		assertEquals(p.get("seriesName").getAsString() + " " + p.get("modelName").getAsString(),
				text(a, R.id.prices_detailes_item_models));
		assertEquals(p.get("purDate").getAsString() + " 购于 北京", text(a, R.id.prices_detailes_item_purtime));
		// The expected text is built from getAsDouble, so a price of 128000 is expected as
		// "￥128000.0".
		assertEquals("裸车价: ￥" + p.get("nakedCarPrice").getAsDouble(), text(a, R.id.prices_detailes_item_nakedcarprice));
		assertEquals("购买总价: ￥" + p.get("totalPrice").getAsDouble(), text(a, R.id.prices_detailes_item_totalPrice));
		assertEquals(p.get("topCount").getAsString(), text(a, R.id.prices_detailes_top_num));

		a.findViewById(R.id.guess_like).performClick();
		Intent guess = TestSupport.nextIntent(a);
		assertEquals(GuessLikeActivity.class.getName(), guess.getComponent().getClassName());
		// The guess screen gets the price id as a String extra, not an int.
		assertEquals("1", guess.getStringExtra("id"));
		a.findViewById(R.id.prices_detailes_item_Curve).performClick();
		Intent curve = TestSupport.nextIntent(a);
		// Both extras are read with a default of 0, so a match proves each was set; city 1 matches
		// the purchase city shown above.
		assertEquals(p.get("purModelId").getAsInt(), curve.getIntExtra("Pur_modelId", 0));
		assertEquals(1, curve.getIntExtra("Pur_cityId", 0));
		a.findViewById(R.id.prices_detailes_pic).performClick();
		assertEquals(p.get("picUrl").getAsString(), TestSupport.nextIntent(a).getStringExtra("picUrl"));

		a.findViewById(R.id.right_button).performClick();
		// Robolectric records the latest popup window on the application's shadow, which is how
		// the test reaches the share menu.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.share_renren).performClick();
		// The shared text holds series and model names joined with no space, and the popup closes
		// once a share target is picked.
		assertTrue(UMSnsService.lastShareText.contains(p.get("seriesName").getAsString() + p.get("modelName").getAsString()));
		assertFalse(pop.isShowing());

		// Each call opens a fresh screen for price 1.
		assertFalse(details(1, null).findViewById(R.id.guess_like).isShown());
		assertFalse(details(1, "details_from").findViewById(R.id.guess_like).isShown());
	}

	@Test
	public void topCountsOnceAndShowsThePressedArt() {
		// Reading the server count first makes the test independent of what earlier tests left on
		// price 3.
		int before = count(3, "topCount");
		PricesDetailsActivity a = details(3, null);
		View top = a.findViewById(R.id.prices_detailes_top);
		// The background's source resource tells which art is set: normal before the tap, pressed
		// after it.
		assertEquals(R.drawable.ding_normal, shadowOf(top.getBackground()).getCreatedFromResId());
		// tap sends real touch events instead of performClick, so a view that is not clickable
		// ignores it.
		tap(top);
		until(() -> text(a, R.id.prices_detailes_top_num).equals(String.valueOf(before + 1)));
		assertEquals(before + 1, count(3, "topCount"));
		assertEquals(a.getString(R.string.prices_details_top_sucess), TestSupport.latestToast());
		assertEquals(R.drawable.ding_pressed, shadowOf(top.getBackground()).getCreatedFromResId());
		// A second tap must not count again: after 1.5 s of pumping both server and label still
		// show before + 1, e.g. 7 becomes 8 and stays 8.
		tap(top);
		TestSupport.idleFor(1500);
		assertEquals(before + 1, count(3, "topCount"));
		assertEquals(String.valueOf(before + 1), text(a, R.id.prices_detailes_top_num));
	}

	@Test
	public void favouriteIsStoredOnceAndDisablesTheButtonLater() {
		int before = count(4, "favoritesCount");
		PricesDetailsActivity a = details(4, null);
		View fav = a.findViewById(R.id.prices_detailes_favorite);
		assertTrue(fav.isEnabled());
		tap(fav);
		// Waiting on the local row proves the favourite was stored; the server count and the label
		// are then expected one higher.
		until(() -> favouriteRows(4) == 1);
		assertEquals(before + 1, count(4, "favoritesCount"));
		assertEquals(String.valueOf(before + 1), text(a, R.id.prices_detailes_favorite_num));
		assertEquals(R.drawable.favorite_pressed, shadowOf(fav.getBackground()).getCreatedFromResId());
		// A second tap must neither raise the server count nor add a second row.
		tap(fav);
		TestSupport.idleFor(1500);
		assertEquals(before + 1, count(4, "favoritesCount"));
		assertEquals(1, favouriteRows(4));

		// A new screen for the same price finds the stored row and starts with the button
		// disabled.
		assertFalse(details(4, null).findViewById(R.id.prices_detailes_favorite).isEnabled());
	}

	@Test
	public void curveShowsTheModelsFiguresInTheCity() {
		// model 1011 in Beijing: prices 1 to 4; its cheapest anywhere: price 5 in Shanghai
		PriceCurveActivity c = open(PriceCurveActivity.class,
				intent(PriceCurveActivity.class).putExtra("Pur_modelId", 1011).putExtra("Pur_cityId", 1), false);
		// The highest-price label is empty until the figures arrive.
		until(() -> !text(c, R.id.city_highest_price_value).isEmpty());
		// The expected figures are recomputed from the server's prices 1 to 4; max starts at 0 and
		// min at Double.MAX_VALUE so the first price sets both.
		double max = 0, min = Double.MAX_VALUE, sum = 0;
		for (int id = 1; id <= 4; id++) {
			double t = server.price(id).get("totalPrice").getAsDouble();
			max = Math.max(max, t);
			min = Math.min(min, t);
			sum += t;
		}
		assertEquals("￥" + max, text(c, R.id.city_highest_price_value));
		assertEquals("￥" + min, text(c, R.id.city_lowest_price_value));
		// The average is parsed after dropping the currency sign and compared as a number within
		// 0.01, not as text.
		assertEquals(sum / 4, Double.parseDouble(text(c, R.id.city_average_price_value).substring(1)), 0.01);
		assertEquals(server.price(5).get("purCityName").getAsString(), text(c, R.id.country_lowest_price_city));
		assertEquals("￥" + server.price(5).get("totalPrice").getAsDouble(), text(c, R.id.country_lowest_price_value));
		// The CurveView is the first child of price_curve_view; waiting for a height above 0 means
		// it has been laid out before its private fields are read.
		CurveView v = (CurveView) ((android.view.ViewGroup) c.findViewById(R.id.price_curve_view)).getChildAt(0);
		until(() -> v.getHeight() > 0);
		// a value a step and a half up lies a tick spacing and a half above the origin
		int step = ((int[]) field(v, "yLableArray"))[1], scale = (Integer) field(v, "yScale");
		// getYDataPoint is private and called by reflection. With a step of 100000, yScale 40 and
		// yPoint 400, the value 150000 should map to 400 − 40 × 150000 / 100000 = 340, within 1
		// for int rounding.
		int y = ReflectionHelpers.callInstanceMethod(v, "getYDataPoint", ClassParameter.from(int.class, step * 3 / 2));
		assertEquals((Integer) field(v, "yPoint") - scale * (step * 3 / 2) / (double) step, y, 1);
	}

	@Test
	public void tapsBeforeTheDetailsLoadDoNothing() {
		// Opened with a broken client, so the details never load and the error page shows.
		PricesDetailsActivity a = open(PricesDetailsActivity.class,
				intent(PricesDetailsActivity.class).putExtra("PriceId", 1).putExtra("isNeedGuessIcon", true), true);
		until(() -> shows(a, R.id.loadingError));
		a.findViewById(R.id.prices_detailes_pic).performClick();
		a.findViewById(R.id.guess_like).performClick();
		a.findViewById(R.id.right_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share_renren).performClick();
		// None of the picture, guess or share clicks started an activity while no data was there.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Counts are read before the network is restored; the top and favourite clicks could then
		// reach the server, yet both counts must stay the same.
		int top = count(1, "topCount"), fav = count(1, "favoritesCount");
		brokenNet(a, false);
		a.findViewById(R.id.prices_detailes_top).performClick();
		a.findViewById(R.id.prices_detailes_favorite).performClick();
		TestSupport.idleFor(1500);
		assertEquals(top, count(1, "topCount"));
		assertEquals(fav, count(1, "favoritesCount"));
	}

	@Test
	public void bigPictureFollowsTheFinger() {
		PricesDetailsBigPicActivity b = open(PricesDetailsBigPicActivity.class, intent(PricesDetailsBigPicActivity.class)
				.putExtra("picUrl", server.price(1).get("picUrl").getAsString()), false);
		MTouchView v = (MTouchView) b.findViewById(R.id.bigpic_view);
		// The picture is loaded asynchronously, and the drag is only checked once it is set.
		until(() -> v.getDrawable() != null);
		View decor = b.getWindow().getDecorView();
		int[] at = new int[2];
		// Touches go to the decor view in window coordinates, so the view's window position is
		// added to each finger offset.
		v.getLocationInWindow(at);
		int left = v.getLeft(), top = v.getTop();
		touch(decor, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 100);
		touch(decor, MotionEvent.ACTION_MOVE, at[0] + 130, at[1] + 140);
		touch(decor, MotionEvent.ACTION_MOVE, at[0] + 160, at[1] + 180);
		// After the moves to +130 and +160 the view has moved 30 right and 40 down, half of the
		// finger's total travel of 60 and 80.
		assertEquals(left + 30, v.getLeft());
		assertEquals(top + 40, v.getTop());
		// a jump of 100 px is dropped, and the drag goes on from there
		for (int x : new int[] {260, 270, 280}) {
			touch(decor, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + 180);
		}
		assertEquals(left + 70, v.getLeft());
		touch(decor, MotionEvent.ACTION_UP, at[0] + 280, at[1] + 180);
		// On release the left edge is expected back where it started.
		assertEquals("snapped back inside the screen", left, v.getLeft());
	}
}
