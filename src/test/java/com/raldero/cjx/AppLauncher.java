package com.raldero.cjx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.raldero.cjx.main.Main;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would (the README's start command): the server stand-in, then LaunchActivity,
 * following each activity it starts until Main, tapping "enter" on the introduction of a first start; then
 * starts it a second time, when the splash counts down to Main. Prints
 * each screen's class and visible texts and writes a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		TestSupport.server();
		System.out.println("FIRST START");
		startToMain(1);
		System.out.println("LATER START");
		startToMain(11);
	}

	private static void startToMain(int firstStep) throws Exception {
		Activity current = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		for (int step = firstStep; step < firstStep + 5; step++) {
			show(current, step);
			if (current instanceof Main) {
				return;
			}
			View enter = current.findViewById(R.id.first_submit);
			if (enter != null) {
				enter.performClick();
			}
			final Activity from = current;
			TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
			current = TestSupport.startNext(from);
			if (current == null) {
				throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
			}
		}
	}

	private static void show(Activity activity, int step) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(System.getProperty("screenshot.dir", "target"),
				"launch-" + step + "-" + activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("SCREEN " + step + ": " + activity.getClass().getName() + " -> " + out.getPath());
		System.out.println("  texts: " + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
