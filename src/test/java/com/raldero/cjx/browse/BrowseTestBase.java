package com.raldero.cjx.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.render.listview.PullDownView;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.stubserver.StubServer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Helpers of the price browsing tests: screens, rows, touches, a failing network. */
public abstract class BrowseTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		// as on a phone with its card in: ConfigCache makes its folder only then
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = TestSupport.server();
	}

	protected static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Builds the screen; with broken true its HTTP client reaches nothing from the start. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent, boolean broken) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		if (broken) {
			brokenNet(c.get(), true);
		}
		return c.setup().get();
	}

	/** Sends the screen's own client through a closed port (broken) or straight to the server again. */
	public static void brokenNet(Activity a, boolean broken) {
		AsyncHttpClient client = (AsyncHttpClient) field(a, "client");
		client.setMaxRetriesAndTimeout(0, 1000);
		if (broken) {
			client.setProxy("127.0.0.16", 9);
		} else {
			client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	protected static Object field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	protected static ListView list(Activity a) {
		return ((PullDownView) a.findViewById(R.id.pulldownview)).getListView();
	}

	/** The rows' items (the list's footer left out). */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> rows(Activity a) {
		List<T> out = new ArrayList<T>();
		ListView lv = list(a);
		for (int i = 0; lv.getAdapter() != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add((T) lv.getItemAtPosition(i));
		}
		return out;
	}

	protected static int idOf(Object row) {
		return (Integer) field(row, "id");
	}

	/** Pumps the main looper until cond holds (a loaded machine is slow). */
	protected static void until(BooleanSupplier cond) {
		TestSupport.idleUntil(cond, 60000);
	}

	protected static void waitRows(Activity a, int n) {
		until(() -> rows(a).size() == n);
		assertEquals("rows; loading/result/error shown: " + shows(a, R.id.loadingPage) + shows(a, R.id.loadingResult)
				+ shows(a, R.id.loadingError), n, rows(a).size());
	}

	protected static boolean shows(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Drags the list down past its header and lets go: the pull-to-refresh of PullDownView. */
	protected static void pullToRefresh(Activity a) {
		PullDownView p = (PullDownView) a.findViewById(R.id.pulldownview);
		touch(p, MotionEvent.ACTION_DOWN, 50, 5);
		for (int y = 45; y <= 605; y += 40) {
			touch(p, MotionEvent.ACTION_MOVE, 50, y);
		}
		touch(p, MotionEvent.ACTION_UP, 50, 605);
	}

	/** Taps the list's load-more footer. */
	protected static void loadMore(Activity a) {
		ListView lv = list(a);
		View footer = ((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getCount() - 1, null, lv);
		footer.performClick();
	}

	protected static void rowClick(Activity a, int position) {
		ListView lv = list(a);
		lv.performItemClick(null, position, position);
	}

	/** A finger down and up in the middle of v, the way a user taps (a view that is not clickable ignores it). */
	protected static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
		TestSupport.idleFor(50);
	}

	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
