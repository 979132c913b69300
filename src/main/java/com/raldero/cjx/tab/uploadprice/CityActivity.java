/*
 * Shows the cities of one province and returns the tapped city's id and name. getData first looks
 * in ConfigCache under the province's city URL and only goes to the network when nothing usable is
 * cached. A successful fetch refreshes the list and stores the raw response under the same URL
 * key. initPageInfo runs before getData, because both the cache path and the network handlers use
 * mPageInfoView.
 */
package com.raldero.cjx.tab.uploadprice;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.model.CityInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.AdapterActivity;
import com.lib.cache.ConfigCache;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

public class CityActivity extends AdapterActivity<CityInfo> {

	private Gson gson;
	private String provinceId;
	private ListView mListView;
	private MPageInfoView mPageInfoView;

	/**
	 * The Gson instance is made once per activity and reused by every parseCity call.
	 */
	public CityActivity() {
		gson = new Gson();
	}

	private final AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_province);
		setListView(R.id.listview_province);
		initTitle();
		initPageInfo();
		initListView();
		getData();
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.upload_choose_city);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}

	private void getData() {
		// provinceId is stored in a field so that getDataFromWeb and its retries build the same
		// URL.
		provinceId = getIntent().getStringExtra("provinceId");
		// The cache key is the full URL, including provinceId, so each province's cities are
		// cached separately.
		String data = ConfigCache.getUrlCache(
				"http://dealer.autoprice.example/api/GetCityInfo.ashx?provinceId=" + provinceId);
		List<CityInfo> cityinfo = parseCity(data);
		// parseCity gives null when the cache holds no data, and only then is the network used.
		if (cityinfo == null) {
			getDataFromWeb();
		} else {
			listData = cityinfo;
			mPageInfoView.hideLoadingInfo();
		}
	}

	/**
	 * 联网请求数据
	 */
	private void getDataFromWeb() {
		client.get("http://dealer.autoprice.example/api/GetCityInfo.ashx?provinceId=" + provinceId,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mPageInfoView.showLoadingPage();
			}

			@Override
			public void onSuccess(String content) {
				mPageInfoView.hideLoadingInfo();
				listData = parseCity(content);
				adapter.notifyDataSetChanged();
				// The raw response text is cached after the list is shown, so the next open for
				// this province can parse it without a request.
				ConfigCache.setUrlCache(content,
						"http://dealer.autoprice.example/api/GetCityInfo.ashx?provinceId=" + provinceId);
			}

			@Override
			public void onFailure(Throwable error) {
				mPageInfoView.showLoadingError();
			}
		});
	}

	/**
	 * 点击重新加载时执行 getDataFromWeb() 方法
	 */
	MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			getDataFromWeb();
		}
	};

	private List<CityInfo> parseCity(String data) {
		List<CityInfo> list = null;
		// When StringUtils.isNull reports no data, null is returned without calling Gson.
		if (!StringUtils.isNull(data)) {
			Type type = new TypeToken<List<CityInfo>>() {
			}.getType();
			list = gson.fromJson(data, type);
		}
		return list;
	}

	@Override
	protected View getView(int position, View convertView) {
		CityInfo obj = listData.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.province_list_item, null);
		}
		TextView provinceName = (TextView) convertView
				.findViewById(R.id.province_text);
		// The background depends on where the row sits: one city gets the single style, and three
		// cities get top, middle and bottom.
		if (position == 0 && listData.size() == 1) {
			provinceName
					.setBackgroundResource(R.drawable.list_item_single_selector);
		} else if (position == 0) {
			provinceName.setBackgroundResource(R.drawable.list_item_top_selector);
		} else if (position == listData.size() - 1) {
			provinceName
					.setBackgroundResource(R.drawable.list_item_bottom_selector);
		} else {
			provinceName
					.setBackgroundResource(R.drawable.list_item_middle_selector);
		}
		// The padding is set again after the background, because setting a background resource can
		// replace the view's padding with the drawable's.
		provinceName.setPadding(10, 0, 10, 0);
		provinceName.setText(obj.cityName);
		return convertView;

	}

	/**
	 * ListView item click
	 */
	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent();
		// Only cityId and cityName go back to the caller with RESULT_OK.
		intent.putExtra("cityId", listData.get(position).cityId);
		intent.putExtra("cityName", listData.get(position).cityName);
		setResult(RESULT_OK, intent);
		CityActivity.this.finish();
	}

	/**
	 * 后退按钮监听
	 */
	private View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CityActivity.this.finish();
		}
	};

	/**
	 * 初始化加载信息
	 */
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}

	/**
	 * Runs after initPageInfo and before getData, so the adapter is attached to the inherited
	 * listView before listData is filled.
	 */
	private void initListView() {
		mListView = listView;
		adapter = new Adapter(this);
		mListView.setAdapter(adapter);
	}

}
