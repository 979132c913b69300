/*
 * Gives a list screen its plumbing. After the base onCreate it calls setLayoutView, where the
 * subclass sets its layout and calls setListView. Taps on rows go to the abstract onItemClick, and
 * the inner Adapter draws each row through the abstract getView.
 */
package com.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen built around one list: subclasses lay out the screen in setLayoutView, fill listData
 * and draw each row in getView.
 */
public abstract class AdapterActivity<T> extends BaseActivity {

	protected List<T> listData = new ArrayList<T>();
	/**
	 * Not created here; the subclass makes one and attaches it to listView itself.
	 */
	protected Adapter adapter;
	protected ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the base setup, so the subclass can set its content view here before it looks
		// up the list.
		setLayoutView();
	}

	protected abstract void setLayoutView();

	protected abstract View getView(int position, View convertView);

	protected abstract void onItemClick(AdapterView<?> adapterView, View view, int position, long id);

	protected void setListView(int id) {
		// Looks the id up in the current layout, so it needs the content view to be set already.
		setListView((ListView) findViewById(id));
	}

	protected void setListView(ListView view) {
		listView = view;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdapterActivity.this.onItemClick(parent, view, position, id);
			}
		});
	}

	/**
	 * Reads listData each time, so it follows a list that the screen has reassigned.
	 */
	public class Adapter extends BaseAdapter {

		/**
		 * The context is not used.
		 */
		public Adapter(Context context) {
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so a row's id changes when rows move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return AdapterActivity.this.getView(position, convertView);
		}
	}
}
