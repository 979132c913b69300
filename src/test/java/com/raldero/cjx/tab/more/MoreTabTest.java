/*
 * Drives the More tab's screens and checks what each one starts or shows. It covers the menu rows
 * and the screens they start, and the user centre, which is reached only after sign-in. It also
 * covers cache clearing with its timed progress dialog, the hot-apps list and its error path, the
 * agreement, feedback sent to the test server, and the about screen's version check. Started
 * screens are mostly read back as intents from Robolectric's shadow rather than run;
 * TestSupport.startNext builds the one screen that must actually run.
 */
package com.raldero.cjx.tab.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.lib.BaseApplication;
import com.lib.activity.BaseHotRecommendActivity;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The More tab's rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends MoreTestBase {

	/**
	 * Taps a row and gives the class name from the intent of the next screen the activity started.
	 */
	static String opened(Activity a, int row) {
		click(a, row);
		return TestSupport.nextIntent(a).getComponent().getClassName();
	}

	@Test
	public void rowsOpenTheirScreensUserCentreAfterSignIn() {
		MoreActivity m = build(MoreActivity.class);
		assertEquals(str(R.string.main_more_title), text(m, R.id.center_title));
		assertEquals(AccountAuthorPage.class.getName(), opened(m, R.id.authorize));
		assertEquals(HotRecommendActivity.class.getName(), opened(m, R.id.hotRecommend));
		assertEquals(AgreementActivity.class.getName(), opened(m, R.id.agreement));
		assertEquals(FeedBackActivity.class.getName(), opened(m, R.id.feedBackSuggestion));
		assertEquals(AboutActivity.class.getName(), opened(m, R.id.about));

		// While signed out, the user-centre row starts LoginActivity for a result instead of the
		// user centre.
		click(m, R.id.usercenter);
		ShadowActivity.IntentForResult login = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Signing in with this phone later shows the name "testuser", so the server ties that
		// phone to that account.
		LoginActivity l = signIn("13800138000", "123456");
		// The sign-in screen's result code is handed back to MoreActivity by hand, and
		// MoreActivity then starts the user centre.
		shadowOf(m).receiveResult(login.intent, shadowOf(l).getResultCode(), null);
		UserCenterActivity u = TestSupport.startNext(m);
		assertEquals("testuser", text(u, R.id.usercenter_username));
		// Once signed in, the same row opens the user centre directly.
		assertEquals(UserCenterActivity.class.getName(), opened(m, R.id.usercenter));
		assertEquals(UploadListActivity.class.getName(), opened(u, R.id.usercenter_myupload));
		// The favourites row marks its screen with "upload_favorite_type" set to "favorite".
		click(u, R.id.usercenter_favorite);
		assertEquals("favorite", TestSupport.nextIntent(u).getStringExtra("upload_favorite_type"));
	}

	@Test
	public void clearCacheShowsProgressThenToast() {
		MoreActivity m = build(MoreActivity.class);
		click(m, R.id.clearCache);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog shows the message text taken from MClearCacheParameters.
		assertNotNull(find(d.getWindow().getDecorView(), new MClearCacheParameters(m).message));
		// The dialog is still up at 3400 ms and gone by 3600 ms, so it closes after a delay
		// somewhere between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
		assertTrue(d.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(d.isShowing());
		assertEquals(str(R.string.main_more_clear_cache_success), TestSupport.latestToast());
	}

	@Test
	public void hotAppsWithoutThisOneRowOpensLink() {
		HotRecommendActivity h = build(HotRecommendActivity.class,
				new Intent().putExtra("activity_title", "热门应用推荐"));
		assertEquals("热门应用推荐", text(h, R.id.center_title));
		ListView list = h.findViewById(R.id.hot_recommend_listview);
		TestSupport.idleUntil(() -> list.getAdapter() != null, 5000);
		// Two entries, with program ids 205 and 207 in that order.
		assertEquals(2, list.getAdapter().getCount());
		BaseHotRecommendActivity.RecommendInfo first = (BaseHotRecommendActivity.RecommendInfo) list.getAdapter().getItem(0);
		assertEquals(205, first.progId);
		assertEquals(207, ((BaseHotRecommendActivity.RecommendInfo) list.getAdapter().getItem(1)).progId);
		shadowOf(list).populateItems();
		// Tapping the first row starts ACTION_VIEW with that entry's link as the data.
		assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
		Intent view = TestSupport.nextIntent(h);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(first.link, view.getDataString());
	}

	/** The hot-apps server answers with an error page instead of a JSON array. */
	public static class ErrorPageHot extends HotRecommendActivity {
		/**
		 * Ignores whatever the server sent and parses an HTML error page instead, so the parse
		 * step fails on every load.
		 */
		@Override
		protected ArrayList<RecommendInfo> parseRecommend_Info(String content) {
			return super.parseRecommend_Info("<html>502 Bad Gateway</html>");
		}
	}

	@Test
	public void hotAppsErrorPageShowsTheError() {
		ErrorPageHot h = build(ErrorPageHot.class, new Intent().putExtra("activity_title", "热门应用推荐"));
		// isShown also needs every parent to be visible, so the error view is truly on screen.
		TestSupport.idleUntil(() -> h.findViewById(R.id.loadingError).isShown(), 5000);
		assertTrue(h.findViewById(R.id.loadingError).isShown());
	}

	@Test
	public void agreementUnderTitlePassedIn() {
		AgreementActivity a = build(AgreementActivity.class, new Intent().putExtra("activity_title", "协议标题"));
		assertEquals("协议标题", text(a, R.id.center_title));
		// The agreement text must begin with the first agreement string followed directly by fixed
		// text.
		assertTrue(text(a, R.id.argeement_start).startsWith(str(R.string.argeement_value1) + "本应用"));
	}

	@Test
	public void feedbackRefusesEmptyAndSendsText() {
		FeedBackActivity f = build(FeedBackActivity.class);
		// With no content typed, tapping send only shows the empty-content toast.
		click(f, R.id.right_button);
		assertEquals(str(R.string.more_feeb_back_empty), TestSupport.latestToast());
		// Other tests may add feedback too, so the count taken before sending is the index this
		// test's entry lands at.
		int before = TestSupport.server().feedback.size();
		type(f, R.id.feed_back_content, "请加上二手车价格");
		click(f, R.id.right_button);
		waitToast(str(R.string.more_feeb_back_success));
		assertTrue(f.isFinishing());
		Map<String, String> sent = TestSupport.server().feedback.get(before);
		assertEquals("请加上二手车价格", sent.get("content"));
		// Besides the content, the form carries client "2" and the app's version name.
		assertEquals("2", sent.get("client"));
		assertEquals(BaseApplication.mVersionName, sent.get("clientVer"));
	}

	@Test
	public void aboutShowsVersionAndChecksUpdate() {
		// The server's newest version is set to 1 / "1.0", which matches the build number the
		// screen shows, so the check ends in the up-to-date toast.
		TestSupport.server().setNewestVersion(1, "1.0");
		AboutActivity a = build(AboutActivity.class);
		assertEquals("1.0", text(a, R.id.about_build_number));
		assertEquals(str(R.string.app_about_info), text(a, R.id.about_build_info));
		// The logo must be drawn from the about_logo resource.
		assertEquals(R.drawable.about_logo, shadowOf(((android.widget.ImageView) a.findViewById(R.id.about_logo_img)).getDrawable()).getCreatedFromResId());
		click(a, R.id.check_new_version);
		waitToast(str(R.string.latest_version));
	}
}
