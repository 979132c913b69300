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
 * Rows of choice_list_item, each checked as in the given array; a tap toggles the tapped row.
 */
public class MMultiChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	private LayoutInflater mInflater;
	private List<T> mList;
	private boolean[] mChecked;
	private int mSelector;

	public MMultiChoicAdapter(Context context, List<T> list, boolean[] checked, int selector) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mChecked = checked;
		mSelector = selector;
	}

	public boolean[] getSelectItem() {
		return mChecked;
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
		checkBox.setChecked(mChecked[position]);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mChecked[position] = !mChecked[position];
		notifyDataSetChanged();
	}
}
