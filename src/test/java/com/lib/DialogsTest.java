/*
 * Robolectric tests that open each library dialog on a fresh Activity, act on it through its own
 * views, and check the callbacks and whether it closed. Callbacks append to the calls builder, so
 * each test compares one string with the expected sequence. JUnit creates a new instance for each
 * test, so the builder starts empty every time. shown() must follow show(), because it idles the
 * main looper before taking the latest dialog.
 */
package com.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.common.R;
import com.lib.engine.render.dialog.MChoiceDialogParameters;
import com.lib.engine.render.dialog.MCustomDialog;
import com.lib.engine.render.dialog.MDateDialog;
import com.lib.engine.render.dialog.MDialogParameters;
import com.lib.engine.render.dialog.MListDialog;
import com.lib.engine.render.dialog.MMultiChoiceDialog;
import com.lib.engine.render.dialog.MSingleChoiceDialog;
import com.raldero.cjx.TestSupport;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs of com.lib, called as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity activity;
	/**
	 * The log of callback calls, in order, separated as each test writes them.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Dialog shown() {
		// Runs posted work so the dialog is actually showing before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		// getView builds a fresh row view for the click, and the position is also passed as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The button showing the given label (the choice dialogs swap the labels). */
	private static void tap(Dialog d, String label) {
		// Matching by label rather than by id lets the same helper press 确定 on whichever button
		// carries it after the choice dialogs swap their names.
		for (int id : new int[] {R.id.positiveButton, R.id.negativeButton}) {
			Button b = (Button) d.findViewById(id);
			// Hidden buttons are skipped, so a dialog whose button is GONE fails with the
			// AssertionError below.
			if (b.getVisibility() == View.VISIBLE && label.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private MDialogParameters customParams() {
		// Both callbacks return true, and the tests then expect the dialog closed after either
		// press.
		MDialogParameters p = new MDialogParameters("设置昵称", "请输入昵称") {
			@Override
			public boolean onPositiveButton() {
				calls.append("positive;");
				return true;
			}

			@Override
			public boolean onNegativeButton() {
				calls.append("negative;");
				return true;
			}
		};
		// Turning on the negative button, the progress bar and the input field makes every
		// optional part visible for the first test.
		p.showNegativeButton = true;
		p.isShowProgress = true;
		p.isShowEdit = true;
		return p;
	}

	@Test
	public void customDialogShowsPartsAndCallsButtons() {
		MCustomDialog custom = new MCustomDialog(activity, customParams());
		custom.show();
		Dialog d = shown();
		assertTrue(d.isShowing());
		assertEquals("设置昵称", text(d, R.id.dialog_title));
		assertEquals("请输入昵称", text(d, R.id.dialog_message));
		assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_progress_bar).getVisibility());
		EditText input = custom.getInputMessage();
		// getInputMessage returns the same EditText the layout holds, so text typed into it is
		// what the positive callback could read.
		assertSame(d.findViewById(R.id.dialog_input_message), input);
		assertEquals(View.VISIBLE, input.getVisibility());
		input.setText("小王");
		tap(d, "确定");
		assertEquals("positive;", calls.toString());
		assertFalse(d.isShowing());
		// The typed text stays in the field after the dialog closes.
		assertEquals("小王", input.getText().toString());

		new MCustomDialog(activity, customParams()).show();
		d = shown();
		tap(d, "取消");
		// The second dialog, built with fresh parameters, appends to the same log, so the full
		// string proves positive came before negative.
		assertEquals("positive;negative;", calls.toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void progressOnlyDialogHasNoButtonsOrInput() {
		// One-argument constructor with the positive button switched off. The checks below confirm
		// that no button and no input are visible.
		MDialogParameters p = new MDialogParameters("正在清理缓存");
		p.showPositiveButton = false;
		p.isShowProgress = true;
		MCustomDialog custom = new MCustomDialog(activity, p);
		custom.show();
		Dialog d = shown();
		assertEquals(View.GONE, d.findViewById(R.id.positiveButton).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.negativeButton).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.dialog_input_message).getVisibility());
		// With isShowEdit left unset, no input field is handed out.
		assertNull(custom.getInputMessage());
		custom.dismiss();
		assertFalse(d.isShowing());
	}

	/** As ViewPriceTabActivity and UploadPriceActivity do: labels swapped before the dialog is made. */
	private MChoiceDialogParameters choiceParams(List<String> items) {
		MChoiceDialogParameters p = new MChoiceDialogParameters("请选择", items) {
			@Override
			public boolean onPositiveSingleItem(int item) {
				calls.append("single ").append(item);
				return true;
			}

			@Override
			public boolean onPositiveMultiItems(boolean[] items) {
				calls.append("multi ").append(Arrays.toString(items));
				return true;
			}
		};
		// The swap makes the labels match what the app shows, and tap then finds 确定 by its text on
		// whichever button now carries it.
		String temp = p.positiveButtonName;
		p.positiveButtonName = p.negativeButtonName;
		p.negativeButtonName = temp;
		return p;
	}

	@Test
	public void singleChoiceGivesTheChosenIndex() {
		new MSingleChoiceDialog(activity, choiceParams(Arrays.asList("高到低", "低到高"))).show();
		Dialog d = shown();
		assertEquals("请选择", text(d, R.id.dialog_title));
		ListView list = (ListView) d.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping row 1 selects it, and pressing 确定 then passes index 1 to onPositiveSingleItem.
		tapRow(list, 1);
		tap(d, "确定");
		assertEquals("single 1", calls.toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void multiChoiceGivesTheCheckedRows() {
		MChoiceDialogParameters p = choiceParams(Arrays.asList("贴膜", "脚垫", "导航"));
		// All three rows start unchecked. The taps turn rows 0 and 2 on and toggle row 1 on and
		// off again, giving [true, false, true].
		p.mCheckedItems = new boolean[3];
		new MMultiChoiceDialog(activity, p).show();
		Dialog d = shown();
		ListView list = (ListView) d.findViewById(R.id.listView);
		tapRow(list, 0);
		tapRow(list, 2);
		tapRow(list, 1);
		tapRow(list, 1);
		tap(d, "确定");
		assertEquals("multi [true, false, true]", calls.toString());
		assertFalse(d.isShowing());

		calls.setLength(0);
		// The same parameters are reused and then cancelled. No callback is logged, and the dialog
		// still closes.
		new MMultiChoiceDialog(activity, p).show();
		d = shown();
		tap(d, "取消");
		assertEquals("", calls.toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void listDialogPassesTheTappedRowAndCloses() {
		MListDialog listDialog = new MListDialog(activity, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				calls.append(position).append(' ').append(((TextView) view).getText());
			}
		});
		listDialog.initListView(new String[] {"北京", "上海", "广州"}, -1, -1);
		listDialog.show();
		Dialog d = shown();
		// The list has no id to look it up by, so the decor view is searched for it.
		ListView list = find(d.getWindow().getDecorView());
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, 2);
		assertEquals("2 广州", calls.toString());
		// The row click alone closes the dialog, with no button pressed.
		assertFalse(d.isShowing());
	}

	private static ListView find(View v) {
		// Depth-first search that returns the first ListView met in child order, or null if there
		// is none.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = find(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void pickDate(MDateDialog dateDialog, Calendar c) {
		dateDialog.show();
		// The month goes to the picker zero-based, straight from Calendar.
		dateDialog.mDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		dateDialog.mDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's posted work, the toast or the callback, run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dateDialogRefusesAFutureDate() {
		MDateDialog dateDialog = new MDateDialog(activity, new MDateDialog.TimeCallback() {
			@Override
			public void getBack(int year, int month, int day) {
				calls.append(year).append('-').append(month).append('-').append(day);
			}
		});
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		pickDate(dateDialog, tomorrow);
		// A date after today is rejected with a toast and never reaches getBack.
		assertEquals("请选择正确日期", TestSupport.latestToast());
		assertEquals("", calls.toString());

		Calendar past = Calendar.getInstance();
		past.add(Calendar.MONTH, -2);
		pickDate(dateDialog, past);
		// The expected month adds 1 to Calendar's zero-based month, so the callback gets 1-based
		// months: a Calendar.MONTH of 2 must come back as 3.
		assertEquals(past.get(Calendar.YEAR) + "-" + (past.get(Calendar.MONTH) + 1) + "-" + past.get(Calendar.DATE),
				calls.toString());
	}
}
