/*
 * Checks two More-tab lists against their sources. The upload list gets its three state lists from
 * the test server and switches between them with three buttons. The favourites screen reads rows
 * from the SQLite "favorite" table and deletes them in edit mode. Each test builds its screens
 * through the base class helpers, which start from a fresh LoginManager. Where a screen loads over
 * the network, the test waits on the main looper with TestSupport.idleUntil.
 */
package com.raldero.cjx.tab.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.model.UpLoadPriceInfo;
import com.raldero.cjx.model.ViewPriceInfo;
import com.raldero.cjx.util.LoginManager;
import com.raldero.cjx.util.SQLiteManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My uploads by state, favourites from SQLite. */
@RunWith(RobolectricTestRunner.class)
public class MoreListsTest extends MoreTestBase {

	/**
	 * Puts one favourite row straight into the "favorite" table so that FavoriteActivity finds it
	 * when built; the test stops here unless the insert reports success. The id also goes into the
	 * picture path, so each row has its own picture URL.
	 */
	static void favourite(int id, String model, double price) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("modelName", model);
		v.put("picUrl", "http://api.tool.autoprice.example/pic/invoice/" + id + ".png");
		v.put("purCityName", "北京");
		v.put("purDate", "20121015");
		v.put("seriesName", "奥迪A4L");
		v.put("totalPrice", price);
		assertTrue(SQLiteManager.getInstance().insert("favorite", null, v));
	}

	@Test
	public void uploadsGroupedByState() {
		// The later checks measure this account against the server's uploads kept under "1001".
		signIn("testuser", "123456");
		UploadListActivity u = build(UploadListActivity.class);
		ListView done = u.findViewById(R.id.uploadList_finish), audit = u.findViewById(R.id.uploadList_audit),
				no = u.findViewById(R.id.uploadList_notpass);
		// The lists fill only after the download, and the wait ends once the finished list has a
		// row, so the signed-in user must own at least one state-1 upload.
		TestSupport.idleUntil(() -> done.getAdapter().getCount() > 0, 5000);
		int[] states = { 1, 2, 3 };
		ListView[] lists = { done, audit, no };
		int[] buttons = { R.id.upload_finish, R.id.upload_audit, R.id.upload_notpass };
		// Each pass taps one state's button and checks four things: that state's list shows, the
		// next list in the ring is hidden ((i + 1) % 3, so for i = 2 it is the finished list), the
		// empty note stays hidden, and every row carries that state.
		for (int i = 0; i < 3; i++) {
			click(u, buttons[i]);
			assertEquals(View.VISIBLE, lists[i].getVisibility());
			assertEquals(View.GONE, lists[(i + 1) % 3].getVisibility());
			assertEquals(View.GONE, u.findViewById(R.id.uploadlist_noti).getVisibility());
			final int state = states[i];
			// Other tests may have uploaded for this user: the server's own rows of that state are the measure.
			assertEquals(TestSupport.server().pricesOf("1001").stream()
					.filter(p -> p.get("state").getAsInt() == state).count(), lists[i].getAdapter().getCount());
			for (int r = 0; r < lists[i].getAdapter().getCount(); r++)
				assertEquals(state, ((UpLoadPriceInfo) lists[i].getAdapter().getItem(r)).state);
		}
		// populateItems lays out the not-passed list's rows so that getChildAt(0) exists; its
		// price must read "￥" plus server price 32's totalPrice, so that price must come first
		// among the state-3 rows.
		shadowOf(no).populateItems();
		assertEquals("￥" + TestSupport.server().price(32).get("totalPrice").getAsString(),
				((TextView) no.getChildAt(0).findViewById(R.id.upload_price)).getText());
	}

	@Test
	public void uploadsEmptyNote() {
		// A phone registered just now has no uploads, so every list is empty.
		signIn(register("pass123"), "pass123");
		UploadListActivity u = build(UploadListActivity.class);
		// The page-info view hides once loading ends, which is when the empty note can be checked.
		TestSupport.idleUntil(() -> u.findViewById(R.id.mPageInfoView).getVisibility() == View.GONE, 5000);
		assertEquals(View.VISIBLE, u.findViewById(R.id.uploadlist_noti).getVisibility());
		assertEquals(0, ((ListView) u.findViewById(R.id.uploadList_finish)).getAdapter().getCount());
		// The list is fetched with the signed-in user's token as the only query parameter.
		assertTrue(TestSupport.server().requests.contains("GET https://api.tool.carsite.example/mobile/downMyUploadList.do?userToken="
				+ LoginManager.getInstance(u).getUserToken()));
		// A token the server no longer knows: it answers "no", and the screen shows its error page.
		LoginManager.getInstance(u).setUserToken("expired");
		// Building the screen again starts a new load, this time with the changed token.
		UploadListActivity e = build(UploadListActivity.class);
		TestSupport.idleUntil(() -> e.findViewById(R.id.loadingError).getVisibility() == View.VISIBLE, 5000);
		// Unlike in the empty case, the page-info view stays visible.
		assertEquals(View.VISIBLE, e.findViewById(R.id.mPageInfoView).getVisibility());
	}

	@Test
	public void favouritesEditDeleteAndEmpty() {
		// The row inserted last (id 2) is expected at the top: row 0 shows its model, and tapping
		// row 0 sends PriceId 2.
		favourite(1, "2.0 TFSI 标准型", 268000);
		favourite(2, "1.8 TFSI 舒适型", 12.5);
		FavoriteActivity f = build(FavoriteActivity.class);
		ListView list = f.findViewById(R.id.listview_favorite);
		assertEquals(2, list.getAdapter().getCount());
		// favorite_layout is hidden while rows exist and shown once the table is empty, as the end
		// of this test checks.
		assertEquals(View.GONE, f.findViewById(R.id.favorite_layout).getVisibility());
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		// The item name is the series name and the model name joined with no separator.
		assertEquals("奥迪A4L1.8 TFSI 舒适型", text(f, R.id.item_name));
		// Delete buttons stay hidden until edit mode is on.
		assertEquals(View.GONE, row.findViewById(R.id.favorite_del).getVisibility());
		assertTrue(list.performItemClick(row, 0, 0));
		assertEquals(2, TestSupport.nextIntent(f).getIntExtra("PriceId", 0));

		// right_button turns edit mode on, and its label becomes the "finish" string.
		click(f, R.id.right_button);
		assertEquals(str(R.string.usercenter_finish), text(f, R.id.right_button));
		// The rows are laid out again so that they pick up edit mode.
		shadowOf(list).populateItems();
		View del = list.getChildAt(0).findViewById(R.id.favorite_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		// Deleting row 0 (id 2) removes it from both the adapter and the table; the query gives
		// null when no row matches.
		assertTrue(del.performClick());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, ((ViewPriceInfo) list.getAdapter().getItem(0)).id);
		assertNull(SQLiteManager.getInstance().query("select * from favorite where id = ?", new String[] { "2" }));
		assertNotNull(SQLiteManager.getInstance().query("select * from favorite where id = ?", new String[] { "1" }));

		// Emptying the whole table and then building a new screen brings up the empty layout.
		SQLiteManager.getInstance().delete("favorite", null, null);
		FavoriteActivity empty = build(FavoriteActivity.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.favorite_layout).getVisibility());
	}
}
