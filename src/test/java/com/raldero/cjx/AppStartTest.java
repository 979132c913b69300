/*
 * Covers the splash screen on both kinds of start, keyed by a preference in "config" named after
 * the version. With no stored value the splash opens IntroductionActivity at once; its flipper is
 * swiped both ways, and "enter" stores 2 and opens Main. With 2 stored, the splash's countdown
 * opens Main after at least three seconds.
 */
package com.raldero.cjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;
import com.lib.utils.PreferencesUtils;
import com.raldero.cjx.main.Main;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash, the introduction on a first start and Main after the countdown on a later one. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private AppApplication app;
	/**
	 * Version-specific, so a new version name starts without a stored value and shows the
	 * introduction again.
	 */
	private String firstKey;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (AppApplication) RuntimeEnvironment.getApplication();
		firstKey = AppApplication.mVersionName + "isfirst";
	}

	@Test
	public void firstStartShowsIntroductionThenEnterStoresFlagAndOpensMain() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// getNextStartedActivity removes the intent from the queue, so it is read only once.
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());

		// Built from the splash's own intent, as the system would start it.
		IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
		ViewFlipper flipper = (ViewFlipper) intro.findViewById(R.id.flipper);
		assertEquals(2, flipper.getChildCount());
		fling(intro, 400, 50); // to the left: next page
		assertEquals(1, flipper.getDisplayedChild());
		fling(intro, 400, 50); // already on the last page
		assertEquals(1, flipper.getDisplayedChild());
		fling(intro, 50, 400); // to the right: previous page
		assertEquals(0, flipper.getDisplayedChild());
		fling(intro, 50, 400); // already on the first page
		assertEquals(0, flipper.getDisplayedChild());
		// Reading with default 1 gives 1 both when nothing is stored and when 1 is stored; swiping
		// alone does not give 2.
		assertEquals(1, PreferencesUtils.getIntPreference(app, "config", firstKey, 1));

		intro.findViewById(R.id.first_submit).performClick();
		// Pressing enter stores 2, the value the later-start test sets by hand.
		assertEquals(2, PreferencesUtils.getIntPreference(app, "config", firstKey, 1));
		assertEquals(Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void laterStartOpensMainAfterTheCountdown() {
		// Storing 2 ahead of time takes the later-start path with no introduction.
		PreferencesUtils.setIntPreferences(app, "config", firstKey, 2);
		// Wall-clock time, because the countdown runs on a real thread that the Robolectric looper
		// clock does not control.
		long start = System.currentTimeMillis();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The countdown thread starts Main, then finishes the splash.
		TestSupport.idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null && launch.isFinishing(), 6000);
		long waited = System.currentTimeMillis() - start;
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// At least 3000 ms must pass between building the splash and Main starting.
		assertTrue("countdown took " + waited + " ms", waited >= 3000);
		assertTrue(launch.isFinishing());
	}

	/** A horizontal swipe from x1 to x2 in 100 ms, sent through the activity's touch dispatch. */
	private static void fling(IntroductionActivity a, float x1, float x2) {
		// Down at x1, move at the midpoint after 50 ms, up at x2 after 100 ms, all at y 300; for
		// example 400 to 50 covers 350 pixels leftwards.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 300, 0));
	}
}
