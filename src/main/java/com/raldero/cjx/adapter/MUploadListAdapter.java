/*
 * Binds a list of uploaded car-price records to rows showing the series and model name, the
 * purchase date and city, and the total price. refresh replaces the list and redraws the rows.
 */
package com.raldero.cjx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.model.UpLoadPriceInfo;

import java.util.List;

/**
 * 上传车型列表
 * */
public class MUploadListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<UpLoadPriceInfo> mList;
	
	public MUploadListAdapter(Context context,List<UpLoadPriceInfo>list){
		mInflater = LayoutInflater.from(context);
		mContext=context;
		mList=list;
	}
	
	/**
	 *        刷新数据列表
	 * @param list     {@link List<UpLoadPriceInfo>}
	 * */
	public void refresh(List<UpLoadPriceInfo> list){
		// The new list is held by reference, and null is allowed: getCount then returns 0, so
		// getView is never asked for a row.
		mList=list;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		if(mList==null)
			return 0;
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if(mList==null)
			return null;
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused, and all three text fields are overwritten on every call,
		// so no old text is left behind.
		UpLoadPriceInfo obj=mList.get(position);
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.upload_price_list_item, null);
		}
		TextView name=(TextView)convertView.findViewById(R.id.upload_name);
		name.setText(obj.seriesName+obj.modelName);
		TextView time=(TextView)convertView.findViewById(R.id.upload_time);
		// The purchase date and city are joined by a localized string resource, with a space on
		// each side.
		time.setText(obj.purDate+" "+mContext.getString(R.string.prices_details_buyat)+" "+obj.purCityName);
		TextView price=(TextView)convertView.findViewById(R.id.upload_price);
		price.setText("￥"+obj.totalPrice);
		return convertView;
	}

}
