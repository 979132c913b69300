package com.lib.engine.render.dialog.base;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Rows of choice_list_item with one row checked (the first at start); a tap checks the tapped row.
 */
public class MSingleChoicAdapter<T> extends MChoicAdapter<T> {

	private int mSelectItem = 0;

	public MSingleChoicAdapter(Context context, List<T> list, int selector) {
		super(context, list, selector);
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	@Override
	boolean isChecked(int position) {
		return position == mSelectItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectItem = position;
		notifyDataSetChanged();
	}
}
