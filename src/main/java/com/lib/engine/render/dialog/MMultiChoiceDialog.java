/*
 * Builds a non-cancelable MDialog that lists the items of an MChoiceDialogParameters and keeps an
 * MMultiChoicAdapter as both the list's adapter and its row click listener. The dialog and adapter
 * are built once in the constructor. Button clicks return to onClick, which for one button reads
 * the adapter's selection array and passes it to onPositiveMultiItems.
 */
package com.lib.engine.render.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.R;
import com.lib.engine.render.dialog.base.MDialog;
import com.lib.engine.render.dialog.base.MMultiChoicAdapter;
import com.lib.engine.render.dialog.base.Utils;

public class MMultiChoiceDialog implements DialogInterface.OnClickListener {
	private Dialog alert = null;
	private MChoiceDialogParameters mParams;
	private MMultiChoicAdapter<String> mMultiChoicAdapter;

	/**
	 * params must be an MChoiceDialogParameters or the cast throws; with null nothing is built and
	 * alert stays null.
	 */
	public MMultiChoiceDialog(Context context, Object params) {
		if (params != null) {
			mParams = (MChoiceDialogParameters) params;

			MDialog.Builder mBuilder = new MDialog.Builder(context);

			if (mParams.title != null) {
				mBuilder.setTitle(mParams.title);
			}
			if (mParams.showPositiveButton) {
				mBuilder.setPositiveButton(mParams.positiveButtonName, this);
			}

			if (mParams.showNegativeButton) {
				mBuilder.setNegativeButton(mParams.negativeButtonName, this);
			}

			// mCheckedItems supplies the initial checked state for each row; with no list the adapter
			// stays null.
			if (mParams.mChoiceItems != null) {
				mMultiChoicAdapter = new MMultiChoicAdapter<String>(
						context,
						mParams.mChoiceItems,
						mParams.mCheckedItems,
						R.drawable.mutile_choice_dialog_selector
				);
			}

			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ListView mListView = (ListView) mInflater.inflate(R.layout.choice_list, null);
			android.widget.LinearLayout.LayoutParams mLinearLayoutParams = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT
			);

			mListView.setLayoutParams(mLinearLayoutParams);
			mListView.setAdapter(mMultiChoicAdapter);
			// Row clicks go to the adapter itself, and onClick later reads the selection from it
			// with getSelectItem.
			mListView.setOnItemClickListener(mMultiChoicAdapter);
			Utils.setListViewHeightBasedOnChildren(mListView);

			mBuilder.setContentView(mListView);
			alert = mBuilder.create();
			// The back key does not close this dialog.
			alert.setCancelable(false);
		}
	}

	public void show(int x, int y) {
		// The offsets are written into the window's current attributes before showing.
		Window window = alert.getWindow();
		android.view.WindowManager.LayoutParams wmlp = window.getAttributes();
		wmlp.x = x;
		wmlp.y = y;
		show();
	}

	public void show() {
		alert.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			mParams.onPositiveMultiItems(
					mMultiChoicAdapter.getSelectItem());
			break;

		case DialogInterface.BUTTON_POSITIVE:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	public void dismiss() {
		// Does nothing if no dialog was built or it is not on screen.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}
}
