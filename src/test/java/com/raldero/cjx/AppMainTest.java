/*
 * Checks Main's title, search bar, exit dialog and tab buttons, and MainTabFrame hosting each tab
 * activity. setUp starts the stub server, patches the SDK sandbox flag so embedded activities can
 * launch, and builds Main. Tab tests follow the started intent into MainTabFrame with
 * TestSupport.startNext, then assertHosts checks that the LocalActivityManager holds the expected
 * activity and that only its window is in the container.
 */
package com.raldero.cjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.raldero.cjx.main.Main;
import com.raldero.cjx.main.MainSearchResult;
import com.raldero.cjx.main.MainTabFrame;
import com.raldero.cjx.tab.more.MoreActivity;
import com.raldero.cjx.tab.recommend.RecommendTabActivity;
import com.raldero.cjx.tab.topprice.TopPriceTabActivity;
import com.raldero.cjx.tab.uploadprice.UploadPriceActivity;
import com.raldero.cjx.tab.viewprice.ViewPriceTabActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Main's title, search bar, tab buttons and exit dialog; MainTabFrame hosting each tab. */
@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
	/**
	 * BUTTONS, RADIOS and TABS run in parallel: index i is the same tab in all three and matches
	 * AppApplication.getCurIndex.
	 */
	private static final int[] BUTTONS = {R.id.main_tab_view, R.id.main_tab_upload, R.id.main_tab_top,
			R.id.main_tab_rcommend, R.id.main_tab_more};
	private static final int[] RADIOS = {R.id.rd_view, R.id.rd_upload, R.id.rd_top, R.id.rd_recommend, R.id.rd_more};
	private static final Class<?>[] TABS = {ViewPriceTabActivity.class, UploadPriceActivity.class,
			TopPriceTabActivity.class, RecommendTabActivity.class, MoreActivity.class};

	private Main main;

	@Before
	public void setUp() {
		// The flag patch has to come before Main is built, since any MainTabFrame it opens
		// launches embedded activities.
		TestSupport.server();
		hostEmbeddedActivities();
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void showsTitleAndSearchBar() {
		TextView title = (TextView) main.findViewById(R.id.center_title);
		assertEquals(main.getString(R.string.app_name), title.getText().toString());
		EditText input = (EditText) main.findViewById(R.id.input_et);
		assertEquals(main.getString(R.string.main_search_content_hit), input.getHint().toString());
	}

	@Test
	public void emptySearchShowsToastAndStartsNothing() {
		main.findViewById(R.id.search_button).performClick();
		assertEquals(main.getString(R.string.search_content_empty), TestSupport.latestToast());
		// No intent is queued, so the empty search started nothing.
		assertNull(TestSupport.nextIntent(main));
	}

	@Test
	public void searchTextOpensSearchResult() {
		((EditText) main.findViewById(R.id.input_et)).setText("宝马");
		main.findViewById(R.id.search_button).performClick();
		// nextIntent yields the intent that the click just started.
		Intent intent = TestSupport.nextIntent(main);
		assertEquals(MainSearchResult.class.getName(), intent.getComponent().getClassName());
		assertEquals("宝马", intent.getStringExtra("search_value"));
	}

	@Test
	public void eachTabButtonOpensTabFrameOnItsTab() {
		String[] texts = main.getResources().getStringArray(R.array.tab_text);
		for (int i = 0; i < BUTTONS.length; i++) {
			main.findViewById(BUTTONS[i]).performClick();
			// The click records its tab index on the application before MainTabFrame starts.
			assertEquals(i, ((AppApplication) main.getApplication()).getCurIndex());
			Intent intent = shadowOf(main).peekNextStartedActivity();
			assertEquals(MainTabFrame.class.getName(), intent.getComponent().getClassName());
			// Starts the queued MainTabFrame intent so the frame can be inspected.
			MainTabFrame frame = TestSupport.startNext(main);
			RadioGroup group = (RadioGroup) frame.findViewById(R.id.main_tab);
			assertEquals(RADIOS[i], group.getCheckedRadioButtonId());
			for (int j = 0; j < RADIOS.length; j++) {
				// Every frame labels its five radio buttons from the tab_text array, whichever tab
				// it opened on.
				assertEquals(texts[j], ((RadioButton) frame.findViewById(RADIOS[j])).getText().toString());
			}
			assertHosts(frame, i);
		}
	}

	@Test
	public void radioButtonsSwitchTheHostedTab() {
		main.findViewById(R.id.main_tab_view).performClick();
		MainTabFrame frame = TestSupport.startNext(main);
		// An order in which each click lands on a tab other than the current one, so every click
		// is a real switch.
		for (int i : new int[] {4, 2, 0, 3, 1}) {
			frame.findViewById(RADIOS[i]).performClick();
			assertHosts(frame, i);
		}
	}

	@Test
	public void backShowsExitDialogAndCancelKeepsTheApp() {
		// onKeyDown returns true, so the back key is consumed and shows the dialog.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// Only the negative button: the positive one ends the process.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper so the dismissal posted by the click takes effect before isShowing
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	/**
	 * LocalActivityManager launches through ActivityThread.performLaunchActivity, which on SDK 35 first asks
	 * SdkSandboxActivityAuthority about the intent with ActivityThread.mSystemContext: null under Robolectric
	 * (NullPointerException). The sandbox-activity flag is turned off here, as on a device without SDK sandbox.
	 */
	static void hostEmbeddedActivities() {
		// Wraps the real flags, so only the flag set below differs from the SDK's values.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replaces the static instance that Flags reads, through reflection because the field is
		// private.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	private static void assertHosts(MainTabFrame frame, int index) {
		// The frame registers tab i under the id "tab" + i.
		Activity tab = frame.getLocalActivityManager().getActivity("tab" + index);
		assertNotNull("tab" + index, tab);
		assertSame(TABS[index], tab.getClass());
		ViewGroup container = (ViewGroup) frame.findViewById(R.id.main_tab_container);
		// Exactly one child: switching tabs removes the previous tab's window before adding the
		// new one.
		assertEquals(1, container.getChildCount());
		assertSame(tab.getWindow().getDecorView(), container.getChildAt(0));
		assertSame(tab, frame.getLocalActivityManager().getCurrentActivity());
	}
}
