package com.raldero.cjx;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import com.iflytek.speech.RecognizerResult;
import com.lib.engine.render.view.MVoiceSearchBar;
import com.raldero.cjx.main.Main;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The speech stand-in through Main's voice button: typed words stand for speech. */
@RunWith(RobolectricTestRunner.class)
public class SdkVoiceTest {

	/** Opens the speech dialog, types the words and presses OK (child 1) or cancel (child 2). */
	private static void speak(Main main, String words, int button) {
		main.findViewById(R.id.voice_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first child of the content frame is the dialog's own layout: the EditText at 0, then
		// the two buttons.
		ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText(words);
		root.getChildAt(button).performClick();
		// Gives the result time to reach the search bar before the caller reads it.
		TestSupport.idleFor(100);
	}

	@Test
	public void voiceButtonFillsSearchFieldWithTypedWords() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		EditText field = main.findViewById(R.id.input_et);
		speak(main, "宝马5系", 1);
		assertEquals("宝马5系", field.getText().toString());
		// Cancel leaves "宝马5系" in the field and shows "识别已取消".
		speak(main, "奥迪", 2);
		assertEquals("识别已取消", TestSupport.latestToast());
		assertEquals("宝马5系", field.getText().toString());
		speak(main, "奥迪A6L", 1);
		assertEquals("奥迪A6L", field.getText().toString());

		// the recognizer's final batch may carry the last words
		MVoiceSearchBar bar = main.findViewById(R.id.mVoiceSearchBar);
		// The first batch is not last and the second is, and the field ends as their
		// concatenation: "宝马" + "X5".
		bar.onResults(new ArrayList<>(Arrays.asList(new RecognizerResult("宝马"))), false);
		bar.onResults(new ArrayList<>(Arrays.asList(new RecognizerResult("X5"))), true);
		assertEquals("宝马X5", field.getText().toString());
	}
}
