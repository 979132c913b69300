package com.lib.engine.render.dialog.base;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Rows of choice_list_item, each checked as in the given array; a tap toggles the tapped row.
 */
public class MMultiChoicAdapter<T> extends MChoicAdapter<T> {

	private boolean[] mChecked;

	public MMultiChoicAdapter(Context context, List<T> list, boolean[] checked, int selector) {
		super(context, list, selector);
		mChecked = checked;
	}

	public boolean[] getSelectItem() {
		return mChecked;
	}

	@Override
	boolean isChecked(int position) {
		return mChecked[position];
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mChecked[position] = !mChecked[position];
		notifyDataSetChanged();
	}
}
