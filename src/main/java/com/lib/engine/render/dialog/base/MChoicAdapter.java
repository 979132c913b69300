/*
 * Binds a list of items to choice_list_item rows. Each row shows the item's String.valueOf text
 * and a check box drawn with the selector resource; the box's state comes from isChecked.
 */
package com.lib.engine.render.dialog.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.R;

import java.util.List;

/**
 * Rows of choice_list_item, each with the given selector as its check box; subclasses say which rows are
 * checked and what a tap does.
 */
abstract class MChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	private LayoutInflater mInflater;
	private List<T> mList;
	/**
	 * A drawable resource id, set as the check box's button drawable.
	 */
	private int mSelector;

	MChoicAdapter(Context context, List<T> list, int selector) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mSelector = selector;
	}

	abstract boolean isChecked(int position);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a new row is inflated; a reused row is bound again below.
			convertView = mInflater.inflate(R.layout.choice_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(String.valueOf(mList.get(position)));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		checkBox.setButtonDrawable(mSelector);
		// Set on every bind, so a reused row never keeps the check state of the item it showed
		// before.
		checkBox.setChecked(isChecked(position));
		return convertView;
	}
}
