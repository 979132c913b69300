/*
 * Tests the picker screens that fill UploadPriceActivity's model and city fields: brand, series
 * and model lists, and province and city lists. Robolectric never runs the screens an activity
 * asks for. So the test takes each started intent with TestSupport.startNext and builds that
 * child. Once the child finishes, relay hands its result code and intent back to the parent,
 * innermost screen first. Other tests reach into private fields of the brand list and its adapter
 * by reflection. One test checks that province and city answers are cached in files named after
 * their URL and read back on the next build.
 */
package com.raldero.cjx.tab.uploadprice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.BaseApplication;
import com.lib.utils.StringUtils;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.adapter.BrandAdapter;
import com.raldero.cjx.model.BrandInfo;
import com.raldero.cjx.browse.BrowseTestBase;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The pickers: the test plays the host that starts them and hands their results back. */
@RunWith(RobolectricTestRunner.class)
public class UploadPickersTest {

	@Before
	public void setUp() {
		// Calls TestSupport.server() before any screen is built, as every test here loads lists
		// from it.
		TestSupport.server();
	}

	private static ListView list(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		// Waits up to 10 s for the list to hold a row; getAdapter() must not be null by then.
		TestSupport.idleUntil(() -> l.getAdapter().getCount() > 0, 10000);
		return l;
	}

	/** The row's view as the list's adapter makes it. */
	private static View row(ListView l, int position) {
		// Makes a fresh view on each call, without a recycled view, so the test needs no layout
		// pass of the list.
		return l.getAdapter().getView(position, null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean header(ListView l, int position) {
		// A row begins a section when its title view is visible.
		return row(l, position).findViewById(R.id.title).getVisibility() == View.VISIBLE;
	}

	private static void click(ListView l, int position) {
		// The row's position also serves as its item id.
		l.performItemClick(row(l, position), position, position);
	}

	/** Builds the activity that parent started, with the intent it started it with. */
	private static <T extends Activity> T open(Activity parent, Class<T> expected) {
		// startNext builds the activity from the next intent the parent started; the class check
		// catches a screen that started something else.
		T child = TestSupport.startNext(parent);
		assertEquals(expected, child.getClass());
		return child;
	}

	/** The host hands the finished child's result back to its parent. */
	private static void relay(Activity parent, Activity child) {
		// Only a finished child has a result to give; receiveResult matches it to the parent's
		// pending request by the child's intent, so the child must keep the intent it was started
		// with.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	private static void search(Activity a, String text) {
		((EditText) a.findViewById(R.id.input_et)).setText(text);
		a.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void brandLettersHeadersAndSearch() {
		BrandActivity b = Robolectric.buildActivity(BrandActivity.class).setup().get();
		ListView l = list(b, R.id.brandList);
		// Eight brands: row 0 opens the A section and row 1 opens B, row 2 stays within B, and row
		// 4 opens another letter.
		assertEquals(8, l.getAdapter().getCount());
		assertEquals("奥迪", text(row(l, 0), R.id.name));
		assertTrue(header(l, 0));
		assertEquals("B", text(row(l, 1), R.id.shortName));
		assertTrue(header(l, 1));
		assertFalse(header(l, 2));
		assertTrue(header(l, 4));
		// The letter pinned over the list is set and laid out with a width to draw it in.
		TextView pinned = ((View) ReflectionHelpers.getField(l, "mHeaderView")).findViewById(R.id.shortName);
		assertEquals("A", pinned.getText().toString());
		assertTrue(pinned.getWidth() > 0);

		View bar = b.findViewById(R.id.MyLetterListView01);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// B is the 2nd of 26 letters: touch the bar in that letter's band.
		float y = bar.getHeight() * 1.5f / 26;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// After 100 ms of idling, the list has scrolled so that the B row (position 1) is first
		// visible.
		TestSupport.idleFor(100);
		assertEquals(1, l.getFirstVisiblePosition());

		// Searching a brand name opens the series screen with seriesType 1 and that name, the
		// by-name mode that seriesByBrandAndByName also uses.
		search(b, "宝马");
		CarSeriesActivity s = open(b, CarSeriesActivity.class);
		assertEquals(1, s.getIntent().getIntExtra("seriesType", 0));
		assertEquals("宝马", s.getIntent().getStringExtra("brandName"));
	}

	@Test
	public void brandSectionsCountEachListAndOneOverlayWindow() {
		// The controller is kept so that the activity can be destroyed later.
		ActivityController<BrandActivity> c = Robolectric.buildActivity(BrandActivity.class).setup();
		BrandActivity b = c.get();
		list(b, R.id.brandList);
		ShadowWindowManagerImpl wm = Shadow.extract(b.getSystemService(Context.WINDOW_SERVICE));
		// The window count once the list has loaded; rebuilding the sections must not add windows.
		int windows = wm.getViews().size();
		BrandAdapter ad = ReflectionHelpers.getField(b, "mBrandAdapter");
		// Letters A, A, B give section counts 2 and 1; C alone gives 1. So mCounts holds the
		// length of each run of equal letters, rebuilt on every call.
		String[][] letters = { { "A", "A", "B" }, { "C" } };
		int[][] counts = { { 2, 1 }, { 1 } };
		for (int k = 0; k < letters.length; k++) {
			List<BrandInfo> brands = new ArrayList<BrandInfo>();
			for (String s : letters[k]) {
				BrandInfo i = new BrandInfo();
				i.letter = s;
				brands.add(i);
			}
			ad.setSectionAdapter(brands);
			assertArrayEquals(counts[k], (int[]) ReflectionHelpers.getField(ad, "mCounts"));
		}
		// Two rebuilds later the count is unchanged, so the adapter's overlay is added only once.
		assertEquals(windows, wm.getViews().size());
		View overlay = ReflectionHelpers.getField(ad, "overlay");
		// Destroying the activity removes the overlay from the window manager.
		c.destroy();
		assertFalse(wm.getViews().contains(overlay));
		// a body that is not JSON, such as an error page, parses to no list
		assertNull(ReflectionHelpers.callInstanceMethod(b, "parseBrand", ClassParameter.from(String.class, "<html>error</html>")));
	}

	@Test
	public void brandAndModelRetryAfterAnErrorLoadsTheList() {
		// Each screen is opened through BrowseTestBase with true. The loop then waits for each
		// screen's error view, calls brokenNet(a, false) and taps the view, which reloads. The
		// loads give 8 brands and 3 models, the same counts as the plain loads elsewhere.
		BrandActivity b = BrowseTestBase.open(BrandActivity.class, new Intent(), true);
		Intent i = new Intent().putExtra("seriesId", "101").putExtra("seriesName", "奥迪A4L");
		CarModelActivity m = BrowseTestBase.open(CarModelActivity.class, i, true);
		for (Activity a : new Activity[] { b, m }) {
			View error = a.findViewById(R.id.loadingError);
			TestSupport.idleUntil(error::isShown, 10000);
			BrowseTestBase.brokenNet(a, false);
			error.performClick();
		}
		assertEquals(8, list(b, R.id.brandList).getAdapter().getCount());
		assertEquals(3, list(m, R.id.modelsList).getAdapter().getCount());
	}

	@Test
	public void seriesByBrandAndByName() {
		// seriesType 2 lists one brand's series by brandId; the voice search bar is hidden and the
		// title shows the brand name.
		Intent i = new Intent().putExtra("seriesType", 2).putExtra("brandId", "1").putExtra("brandName", "奥迪");
		CarSeriesActivity s = Robolectric.buildActivity(CarSeriesActivity.class, i).setup().get();
		ListView l = list(s, R.id.carsList);
		assertEquals(View.GONE, s.findViewById(R.id.mVoiceSearchBar).getVisibility());
		assertEquals("奥迪", text(s.findViewById(R.id.mTitleBar), R.id.center_title));
		assertEquals(4, l.getAdapter().getCount());
		// Rows 0 to 2 share a section and row 3 opens the next one; tapping row 3 opens the models
		// of series "104".
		assertEquals("一汽-大众奥迪", text(row(l, 0), R.id.companyName));
		assertFalse(header(l, 1));
		assertTrue(header(l, 3));
		assertEquals("奥迪A8L", text(row(l, 3), R.id.name));
		click(l, 3);
		CarModelActivity m = open(s, CarModelActivity.class);
		assertEquals("104", m.getIntent().getStringExtra("seriesId"));

		// seriesType 1 with only a brand name shows the voice search bar, and a search narrows the
		// same list to one row.
		i = new Intent().putExtra("seriesType", 1).putExtra("brandName", "本田");
		s = Robolectric.buildActivity(CarSeriesActivity.class, i).setup().get();
		l = list(s, R.id.carsList);
		assertEquals(View.VISIBLE, s.findViewById(R.id.mVoiceSearchBar).getVisibility());
		assertEquals(3, l.getAdapter().getCount());
		search(s, "速腾");
		// l is reassigned above, so the lambda needs this final copy.
		ListView found = l;
		TestSupport.idleUntil(() -> found.getAdapter().getCount() == 1, 10000);
		assertEquals("速腾", text(row(l, 0), R.id.name));
	}

	@Test
	public void modelsGroupedByYear() {
		Intent i = new Intent().putExtra("seriesId", "101").putExtra("seriesName", "奥迪A4L");
		CarModelActivity m = Robolectric.buildActivity(CarModelActivity.class, i).setup().get();
		ListView l = list(m, R.id.modelsList);
		ListAdapter ad = l.getAdapter();
		// Three models in two year sections: rows 0 and 1 are in 2013, and row 2 is in 2012.
		assertEquals(3, ad.getCount());
		assertEquals("2013款", text(row(l, 0), R.id.year));
		assertTrue(header(l, 0));
		assertFalse(header(l, 1));
		assertEquals("2012款", text(row(l, 2), R.id.year));
		assertTrue(header(l, 2));
		// Both price fields of a model row are filled.
		assertFalse(text(row(l, 0), R.id.companyPrice).isEmpty());
		assertFalse(text(row(l, 0), R.id.fourSPrice).isEmpty());
	}

	@Test
	public void modelThroughBrandSeriesModelComesBack() {
		// Walks the whole chain from the upload screen: brand row 0, then that brand's series row
		// 0, then model row 0.
		UploadPriceActivity u = Robolectric.buildActivity(UploadPriceActivity.class).setup().get();
		u.findViewById(R.id.upload_purmodel_layout).performClick();
		BrandActivity b = open(u, BrandActivity.class);
		click(list(b, R.id.brandList), 0);
		CarSeriesActivity s = open(b, CarSeriesActivity.class);
		click(list(s, R.id.carsList), 0);
		CarModelActivity m = open(s, CarModelActivity.class);
		ListView models = list(m, R.id.modelsList);
		String name = text(row(models, 0), R.id.name);
		click(models, 0);
		// Results go back in reverse order of opening: model to series, series to brand, brand to
		// upload. Each hop passes the choice on, and the field ends up as the series name followed
		// by the model name.
		relay(s, m);
		relay(b, s);
		relay(u, b);
		assertEquals("奥迪A4L" + name, ((TextView) u.findViewById(R.id.upload_purmodel)).getText().toString());
	}

	@Test
	public void cityThroughProvinceCityComesBack() {
		UploadPriceActivity u = Robolectric.buildActivity(UploadPriceActivity.class).setup().get();
		// The city field shows its default before any pick.
		assertEquals("北京", ((TextView) u.findViewById(R.id.upload_purcity)).getText().toString());
		u.findViewById(R.id.upload_purcity_layout).performClick();
		ProvinceActivity p = open(u, ProvinceActivity.class);
		ListView provinces = list(p, R.id.listview_province);
		assertEquals("广东省", text(row(provinces, 2), R.id.province_text));
		// Province row 2 opens CityActivity for that province, and city row 1 is picked there.
		click(provinces, 2);
		CityActivity c = open(p, CityActivity.class);
		ListView cities = list(c, R.id.listview_province);
		assertEquals("深圳", text(row(cities, 1), R.id.province_text));
		click(cities, 1);
		// The city goes back to the province screen first, then the province screen hands it to
		// the upload screen.
		relay(p, c);
		relay(u, p);
		assertEquals("深圳", ((TextView) u.findViewById(R.id.upload_purcity)).getText().toString());
	}

	private static File cacheFile(String url) {
		// Cached answers live under the cache data directory, in a file whose name
		// StringUtils.replaceUrlWithPlus makes from the URL, so each URL has its own file.
		return new File(BaseApplication.mCacheDataDir, StringUtils.replaceUrlWithPlus(url));
	}

	/** Keeps the first row of the cached answer only: a screen showing one row shows the cache. */
	private static void trimCache(File f) throws Exception {
		// The file must hold a JSON array with at least one element, or all.get(0) throws.
		JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getAsJsonArray();
		JsonArray one = new JsonArray();
		one.add(all.get(0));
		Files.write(f.toPath(), one.toString().getBytes("UTF-8"));
	}

	@Test
	public void provinceAndCityCachedByUrl() throws Exception {
		// The device's card is in: the cache directory can be made there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File provinces = cacheFile("http://dealer.autoprice.example/api/GetProvinceInfo.ashx");
		File cities = cacheFile("http://dealer.autoprice.example/api/GetCityInfo.ashx?provinceId=4");
		// Both caches are removed so that the first builds fetch from the server; delete simply
		// returns false when there is no file.
		provinces.delete();
		cities.delete();
		ProvinceActivity p = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
		// The server's 4 provinces load, and loading them writes the cache file.
		assertEquals(4, list(p, R.id.listview_province).getAdapter().getCount());
		assertTrue(provinces.exists());
		trimCache(provinces);
		// The rebuilt screen is read straight after setup with no wait, and it shows the single
		// trimmed row and no page-info view, so it read the cache.
		p = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
		ListView l = (ListView) p.findViewById(R.id.listview_province);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("北京市", text(row(l, 0), R.id.province_text));
		assertEquals(View.GONE, p.findViewById(R.id.mPageInfoView).getVisibility());

		Intent i = new Intent().putExtra("provinceId", "4");
		CityActivity c = Robolectric.buildActivity(CityActivity.class, i).setup().get();
		// Province 4 gives two cities from the server, then one after trimming its cache.
		assertEquals(2, list(c, R.id.listview_province).getAdapter().getCount());
		trimCache(cities);
		c = Robolectric.buildActivity(CityActivity.class, i).setup().get();
		l = (ListView) c.findViewById(R.id.listview_province);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("杭州", text(row(l, 0), R.id.province_text));
		// Another province is another URL: its own answer from the server.
		c = Robolectric.buildActivity(CityActivity.class, new Intent().putExtra("provinceId", "3")).setup().get();
		l = list(c, R.id.listview_province);
		assertEquals("广州", text(row(l, 0), R.id.province_text));
	}
}
