/*
 * Lists the favorites stored in the SQLite "favorite" table and lets the user open or delete them.
 * setLayoutView wires up the list, title bar and adapter, then getData fills listData from the
 * table. getView renders each row, and tapping a row opens its details. The title bar's right
 * button flips EDITORTYPE between EDITOR and FINISH and refreshes the adapter, so getView shows
 * delete buttons only in FINISH mode. A delete removes the entry from both listData and the table.
 */
package com.raldero.cjx.tab.more;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.model.ViewPriceInfo;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.raldero.cjx.util.SQLiteManager;
import com.lib.activity.AdapterActivity;
import com.lib.engine.render.image.SmartImageView;
import com.lib.engine.render.view.MTitleBarView;

/**
 * 我的收藏夹
 *
 */
public class FavoriteActivity extends AdapterActivity<ViewPriceInfo> {
	/**
	 * EDITOR is browsing with delete buttons hidden; FINISH is edit mode, where getView shows
	 * them.
	 */
	private static int EDITOR = 1;
	private static int FINISH = 2; 
	private int EDITORTYPE = EDITOR;
	private TextView editor;
	View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	}; 
	
	View.OnClickListener mEditorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Each tap toggles the mode and relabels the button. The adapter is refreshed only
			// when rows exist, since an empty list has no buttons to show or hide.
			if (EDITORTYPE == EDITOR) {
				EDITORTYPE = FINISH;
				editor.setText(R.string.usercenter_finish);
				if (listData.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}else if(EDITORTYPE == FINISH){
				EDITORTYPE = EDITOR;
				editor.setText(R.string.usercenter_editor);
				if (listData.size() > 0) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	View.OnClickListener mDelLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set in getView to the row's own ViewPriceInfo, so the tapped button
			// identifies which favorite to delete.
			ViewPriceInfo info = (ViewPriceInfo) v.getTag();
			delFavorite(info);
			adapter.notifyDataSetChanged();
		}
	};
	
	private ListView mListView; 
	private LinearLayout mFavoriteLayout;
	
	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_favorite);
		setListView(R.id.listview_favorite);
		
		initTitle();
		mListView = listView;
		adapter = new Adapter(this);
		mListView.setAdapter(adapter);
		getData();
		// When loading finds no favorites, the favorite_layout placeholder is made visible instead
		// of leaving the list blank.
		if(listData.size()==0){
			mFavoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
			mFavoriteLayout.setVisibility(View.VISIBLE);
		}
	} 

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.usercenter_favorite);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
		editor = mTitleBarView.initRightButton(R.string.usercenter_editor, mEditorListener);
	}
	
	private void getData() {
		String sql = "select * from favorite order by _id desc";
		Cursor cursor = SQLiteManager.getInstance().query(sql, null);
		if (cursor != null) {
			// Reads the current row before advancing, so SQLiteManager.query must return a cursor
			// already positioned on its first row. The id and totalPrice text is parsed, and a
			// non-numeric value there throws NumberFormatException.
			do{
				ViewPriceInfo info = new ViewPriceInfo();
				info.id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("id")));
				info.modelName = cursor.getString(cursor.getColumnIndex("modelName"));
				info.picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
				info.purCityName = cursor.getString(cursor.getColumnIndex("purCityName"));
				info.purDate =  cursor.getString(cursor.getColumnIndex("purDate"));
				info.seriesName = cursor.getString(cursor.getColumnIndex("seriesName"));
				info.totalPrice = Double.valueOf(cursor.getString(cursor.getColumnIndex("totalPrice")));
				listData.add(info);
			}while (cursor.moveToNext());
			cursor.close();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected View getView(int position, View convertView) {
				View view;
				// Recycled rows are reused as they are; each shown field is set again on every
				// call, so data from another position does not linger.
				if (convertView != null) {
					view = convertView;
				} else {
					Context context = getApplicationContext();
					LayoutInflater inflater = LayoutInflater
							.from(context);
					view = inflater.inflate(
							R.layout.activity_favorite_list_item, null);
				}

				ViewPriceInfo viewPriceInfo = listData.get(position);

				SmartImageView mItemAvatar;
				mItemAvatar = (SmartImageView) view
						.findViewById(R.id.item_avatar);
				mItemAvatar.setImageUrl(viewPriceInfo.picUrl,
						R.drawable.default_bk);

				TextView mItemName, mItemDate, mItemPrice;
				mItemName = (TextView) view.findViewById(R.id.item_name);
				// Series and model names are joined with no separator.
				mItemName.setText(viewPriceInfo.seriesName + viewPriceInfo.modelName);
				mItemName.getPaint().setFakeBoldText(true);

				mItemDate = (TextView) view.findViewById(R.id.item_date);
				mItemDate.setText(viewPriceInfo.purDate + " 购于 "
						+ viewPriceInfo.purCityName);

				mItemPrice = (TextView) view.findViewById(R.id.item_price_value);
				// The double prints in Java's default format, so 125000 shows as ￥125000.0.
				mItemPrice.setText("￥" + viewPriceInfo.totalPrice);
				
				Button del = (Button) view.findViewById(R.id.favorite_del); 
				// The listener and tag are set only in FINISH mode; in EDITOR mode the button is
				// hidden and cannot be tapped.
				if (EDITORTYPE == FINISH) {
					del.setVisibility(View.VISIBLE);
					del.setTag(viewPriceInfo);
					del.setOnClickListener(mDelLister);
				}else if (EDITORTYPE == EDITOR) { 
					del.setVisibility(View.GONE);
				} 
				return view;
	}
	
	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent intent = new Intent(this, PricesDetailsActivity.class);
		intent.putExtra("PriceId", listData.get(position).id);
		startActivity(intent);	
	}
	
	/**
	 * Removes the entry from the in-memory list first, then deletes every table row whose id
	 * column equals info.id. The caller refreshes the adapter afterwards.
	 */
	private void delFavorite(ViewPriceInfo info) {
		listData.remove(info);
		SQLiteManager.getInstance().delete("favorite", "id= ?", new String[]{String.valueOf(info.id)});
	}
	
}
