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
 * Rows of choice_list_item with one row checked (the first at start); a tap checks the tapped row.
 */
public class MSingleChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	private LayoutInflater mInflater;
	private List<T> mList;
	private int mSelector;
	private int mSelectItem = 0;

	public MSingleChoicAdapter(Context context, List<T> list, int selector) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mSelector = selector;
	}

	public int getSelectItem() {
		return mSelectItem;
	}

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
			convertView = mInflater.inflate(R.layout.choice_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(String.valueOf(mList.get(position)));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		checkBox.setButtonDrawable(mSelector);
		checkBox.setChecked(position == mSelectItem);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectItem = position;
		notifyDataSetChanged();
	}
}
