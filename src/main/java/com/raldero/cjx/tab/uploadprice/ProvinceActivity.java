/*
 * Shows a list of provinces read as JSON from a remote endpoint, using ConfigCache's stored copy
 * first and going to the network only when the cached text does not parse into a list. A
 * successful download replaces listData, refreshes the adapter and writes the raw response back to
 * the cache. A failed download shows an error page whose retry listener repeats the request.
 * Tapping a row opens CityActivity with that province's id, and a city result returned with
 * RESULT_OK is passed straight back to this activity's caller before it finishes.
 */
package com.raldero.cjx.tab.uploadprice;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.model.ProvinceInfo;
import com.raldero.cjx.util.C;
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

/**
 *省份类
 */
public class ProvinceActivity extends AdapterActivity<ProvinceInfo> {
	/**
	 * One Gson instance serves every parse of cached or downloaded text.
	 */
	private Gson gson = new Gson();
	private final AsyncHttpClient client = new AsyncHttpClient();
	private ListView mListView;
	private MPageInfoView mPageInfoView;


	@Override
	protected void setLayoutView() {
		// setListView must run before initListView, which reads the listView it assigns, and both
		// page-info and adapter setup come before getData because its branches use them.
		setContentView(R.layout.activity_province);
		setListView(R.id.listview_province);
		initTitle();
		initPageInfo();
		initListView();
		getData();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.upload_choose_province);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}
	
	/**
	 * 获取省份信息
	 */
	private void getData() {
		// The cache is keyed by the same URL string that getDataFromWeb stores the response under.
		String data = ConfigCache.getUrlCache("http://dealer.autoprice.example/api/GetProvinceInfo.ashx");
		List<ProvinceInfo> listdata = parseProvince(data);
		// parseProvince gives null when nothing is cached, so only a cache miss costs a network
		// request.
		if (listdata == null) {
			getDataFromWeb();
		} else {
			// The cached list is used as it is, with no request to refresh it.
			listData = listdata;
			mPageInfoView.hideLoadingInfo();
		}
	}

	/**
	 * A retry goes to the network directly and skips the cache.
	 */
	MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {

		@Override
		public void doRetry() {
			getDataFromWeb();
		}
	};

	

	private View.OnClickListener doBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void getDataFromWeb() {

		client.get("http://dealer.autoprice.example/api/GetProvinceInfo.ashx", new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				mPageInfoView.showLoadingPage();
			}

			@Override
			public void onSuccess(String content) {
				mPageInfoView.hideLoadingInfo();
				// The parsed list replaces the current one entirely before the adapter is told to
				// redraw.
				listData = parseProvince(content);

				adapter.notifyDataSetChanged();
				// Only responses that reached onSuccess are cached, so the next getData can start
				// from this text.
				ConfigCache.setUrlCache(content, "http://dealer.autoprice.example/api/GetProvinceInfo.ashx");
			}

			@Override
			public void onFailure(Throwable error) {
				mPageInfoView.showLoadingError();
			}
		});
	}

	

	/**
	 * Returns null for input that StringUtils.isNull rejects; otherwise the TypeToken keeps the
	 * element type so Gson builds ProvinceInfo objects for the list.
	 */
	private List<ProvinceInfo> parseProvince(String data) {
		List<ProvinceInfo> list = null;
		if (!StringUtils.isNull(data)) {
			Type type = new TypeToken<List<ProvinceInfo>>() {
			}.getType();
			list = gson.fromJson(data, type);
		}
		return list;
	}

	@Override
	protected View getView(int position, View convertView) {
		ProvinceInfo obj = listData.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.province_list_item, null);
		}
		TextView provinceName = (TextView) convertView
				.findViewById(R.id.province_text);
		// With three provinces, row 0 gets the top background, row 1 the middle one and row 2 the
		// bottom one; a single row counts as first, so it gets the top background.
		if (position == 0) // 表示第1个item
		{
			provinceName.setBackgroundResource(R.drawable.list_item_top_selector);
		} else if (position == listData.size() - 1) // 表示最后1个item
		{
			provinceName.setBackgroundResource(R.drawable.list_item_bottom_selector);
		} else {
			provinceName.setBackgroundResource(R.drawable.list_item_middle_selector);
		}

		// Padding is set after the background because setting a background can change a view's
		// padding.
		provinceName.setPadding(10, 0, 10, 0);
		provinceName.setText(obj.provinceName);

		return convertView;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent(this, CityActivity.class);
		// CityActivity receives the id under the key "provinceId".
		intent.putExtra("provinceId", listData.get(position).provinceId);
		startActivityForResult(intent, C.REQUEST_CODE_CITY);// 返回城市信息
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}

	private void initListView() {
		mListView = listView;
		adapter = new Adapter(this);
		mListView.setAdapter(adapter);
	}

	// 城市选择结果回传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled city pick leaves the province list open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case C.REQUEST_CODE_CITY:// 城市选择
			{
				// The city Intent is handed on unchanged, so the caller reads the city fields set
				// by CityActivity.
				setResult(RESULT_OK, data);
				finish();
			}
			}
		}
	}

}
