/*
 * Shows a pull-to-refresh list of price items, read as a JSON array from TOP_PRICE_URL with a
 * query tail of city and price order. setLayoutView builds the views first. If the cached JSON
 * parses to a non-empty list, it shows that at once; otherwise it fetches. A full fetch or retry
 * moves the page info view through its loading, empty and error states and caches good JSON. A
 * pull-down refresh only updates the list or shows a toast, and does not cache. Rows live in the
 * inherited listData and adapter, each shows a count next to its price, and tapping a row opens
 * PricesDetailsActivity.
 */
package com.raldero.cjx.tab.topprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.TopPriceInfo;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.AdapterActivity;
import com.lib.cache.ConfigCache;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.image.SmartImageView;
import com.lib.engine.render.listview.PullDownView;
import com.lib.engine.render.listview.ScrollOverListView;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

public class TopPriceTabActivity extends AdapterActivity<TopPriceInfo> {

	/**
	 * This class never reassigns the field, so getTopPriceParams always asks for orderByPrice=-1.
	 * Being static, it would be shared by all instances.
	 */
	private static boolean PRICE_HIGH_TO_LOW = true;

	/**
	 * These constants are added straight after TOP_PRICE_URL; no separator is inserted here.
	 */
	private static final String PARAMS = "cityId=1";
	private static final String ORDERBYPRICE = "&orderByPrice=";

	private ScrollOverListView listView;

	private PullDownView pullDownView;

	private MPageInfoView mPageInfoView;

	private final AsyncHttpClient client = new AsyncHttpClient();

	private Gson mGson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_top_price);
		initTitle();
		initListView();
		initPageInfo();
		// The cache key is the bare URL without the query tail, so one cached copy is used
		// whatever the sort order.
		String cacheData = getCacheData(AppApplicationApi.TOP_PRICE_URL);
		List<TopPriceInfo> mListTopPriceInfos = parserJsonData(cacheData);
		if (mListTopPriceInfos == null) {
			// Only the fetch adds the query tail; the cache lookup above does not.
			freshTopPriceList(getTopPriceParams());
		} else {
			mPageInfoView.hideLoadingInfo();
			updateTopList(mListTopPriceInfos);
		}
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.main_top_title);
	}

	// 保存JSON到缓存
	private void setCacheData(String value) {
		// 删除以前的缓存
		ConfigCache.delUrlCache(AppApplicationApi.TOP_PRICE_URL);
		// 将最新的保存
		ConfigCache.setUrlCache(value, AppApplicationApi.TOP_PRICE_URL);
	}

	// 读取Json从缓存
	private String getCacheData(String key) {
		return ConfigCache.getUrlCache(key);
	}

	private void freshTopPriceList(String params) {
		client.get(AppApplicationApi.TOP_PRICE_URL + params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						mPageInfoView.showLoadingPage();
					}

					@Override
					public void onSuccess(String result) {
						List<TopPriceInfo> mResult = parserJsonData(result);
						// An empty or unparsable response shows the empty-result state and keeps
						// the earlier cache.
						if (mResult == null) {
							mPageInfoView.showLoadingResult();
						} else {
							updateTopList(mResult);
							// Stored under the bare URL, matching the key read in setLayoutView.
							setCacheData(result);
							mPageInfoView.hideLoadingInfo();
							pullDownView.notifyDidRefresh(true);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// failed info
						mPageInfoView.showLoadingError();
						pullDownView.notifyDidRefresh(true);
					}
				});
	}

	/**
	 * Returns null for input that StringUtils.isNull rejects, malformed JSON, an empty array, or a
	 * JSON null (its size call throws and the exception is swallowed). Otherwise it returns the
	 * parsed TopPriceInfo list.
	 */
	private List<TopPriceInfo> parserJsonData(String json) {
		List<TopPriceInfo> mTopPriceList = null;
		if (!StringUtils.isNull(json)) {
			try {
				Type type = new TypeToken<List<TopPriceInfo>>() {
				}.getType();
				mTopPriceList = mGson.fromJson(json.toString(), type);
				if (mTopPriceList.size() <= 0) {
					mTopPriceList = null;
				}
			} catch (Exception e) {
			}
		}
		return mTopPriceList;
	}

	private void updateTopList(List<TopPriceInfo> mTopPriceList) {
		// The adapter is created and attached once; later calls only replace listData's contents
		// and notify.
		if (adapter == null) {
			adapter = new Adapter(this);
			listView.setAdapter(adapter);
		}
		listData.clear();
		for (int i = 0; i < mTopPriceList.size(); i++) {
			listData.add(mTopPriceList.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected View getView(int position, View convertView) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			convertView = inflater.inflate(
					R.layout.activity_top_price_list_item, null);
		}

		TopPriceInfo mTopPriceInfo = listData.get(position);

		SmartImageView mItemAvatar = (SmartImageView) convertView
				.findViewById(R.id.item_avatar);
		mItemAvatar.setImageUrl(mTopPriceInfo.seriesImageUrl,
				R.drawable.default_bk);

		TextView mItemName = (TextView) convertView.findViewById(R.id.item_name);
		// Series and model names are joined with no space.
		mItemName.setText(mTopPriceInfo.seriesName + mTopPriceInfo.modelName);
		mItemName.getPaint().setFakeBoldText(true); // 对TextView进行加粗设置

		TextView mItemPrice = (TextView) convertView
				.findViewById(R.id.item_price_value);
		mItemPrice.setText("￥" + mTopPriceInfo.totalPrice);

		TextView mItemTopCount = (TextView) convertView.findViewById(R.id.item_up);
		// Shows topCount followed by the literal suffix " 次 ".
		mItemTopCount.setText(mTopPriceInfo.topCount + " 次 ");

		return convertView;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent(TopPriceTabActivity.this,
				PricesDetailsActivity.class);
		// Sends the tapped item's id under the PriceId extra.
		intent.putExtra("PriceId", listData.get(position).id);
		startActivity(intent);
	}

	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			freshTopPriceList(getTopPriceParams());
		}
	};

	private void initListView() {
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.setOnPullDownListener(new mPullDownListener());

		listView = pullDownView.getListView();
		setListView(listView);
		pullDownView.notifyDidDataLoad(true);
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}
	
	/**
	 * Builds the query tail: cityId=1&orderByPrice=-1 when PRICE_HIGH_TO_LOW is true, and
	 * cityId=1&orderByPrice=1 when it is false.
	 */
	private String getTopPriceParams() {
		return PARAMS + ORDERBYPRICE + (PRICE_HIGH_TO_LOW ? "-1" : "1");
	}

	private class mPullDownListener implements PullDownView.OnPullDownListener {
		@Override
		public void onRefresh() {
			// Uses the same URL and tail as the first load, but this result is never cached.
			String url = AppApplicationApi.TOP_PRICE_URL + getTopPriceParams();
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String result) {
					List<TopPriceInfo> mResult = parserJsonData(result);
					if (mResult == null) {
						MToastDialog.showMsg(TopPriceTabActivity.this,
								getString(R.string.app_loading_none));
					} else {
						updateTopList(mResult);
					}
					// Runs after both success outcomes; the failure handler makes the same call,
					// so the header always stops refreshing.
					pullDownView.notifyDidRefresh(true);
				}

				@Override
				public void onFailure(Throwable error) {
					pullDownView.notifyDidRefresh(true);
				}

			});
		}

		@Override
		public void onLoadMore() {

		}
	}
}
