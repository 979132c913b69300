/*
 * Shows a pull-to-refresh list of recommended items, read as a JSON array from RECOMMEND_URL.
 * setLayoutView, a hook of AdapterActivity, builds the views first. If the cached JSON parses to a
 * non-empty list, it shows that at once; otherwise it goes to the network. A full fetch moves the
 * page info view through its loading, empty and error states and caches good JSON. A pull-down
 * refresh uses the same parser and list update, but only shows a toast on an empty result and
 * writes nothing to the cache. Rows live in the inherited listData and adapter, and tapping a row
 * opens PricesDetailsActivity.
 */
package com.raldero.cjx.tab.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.RecommendInfo;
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

public class RecommendTabActivity extends AdapterActivity<RecommendInfo> {

	private ScrollOverListView listView;

	private PullDownView pullDownView;

	private MPageInfoView mPageInfoView;

	/**
	 * One client serves the first load, retries and pull-down refreshes.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	private Gson mGson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_recommend);
		initTitle();
		// Both branches below use pullDownView, listView or mPageInfoView, so the views must be
		// set up before the cache check.
		initListView();
		initPageInfo();
		String cacheData = getCacheData(AppApplicationApi.RECOMMEND_URL);
		List<RecommendInfo> mListRecommendInfos = parserJsonData(cacheData);
		// Null means the cache was empty, not valid JSON, or an empty array; in each of these
		// cases the network is tried.
		if (mListRecommendInfos == null) {
			freshRecommendList();
		} else {
			mPageInfoView.hideLoadingInfo();
			updateRecommendList(mListRecommendInfos);
		}
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.main_recommend_title);
	}

	// 保存JSON到缓存
	private void setCacheData(String value) {
		// 删除以前的缓存
		ConfigCache.delUrlCache(AppApplicationApi.RECOMMEND_URL);
		// 将最新的保存
		ConfigCache.setUrlCache(value, AppApplicationApi.RECOMMEND_URL);
	}

	// 读取Json从缓存
	private String getCacheData(String key) {
		return ConfigCache.getUrlCache(key);
	}

	private void freshRecommendList() {
		client.get(AppApplicationApi.RECOMMEND_URL,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						mPageInfoView.showLoadingPage();
					}

					@Override
					public void onSuccess(String result) {
						List<RecommendInfo> mResult = parserJsonData(result);
						// A response that parses to nothing shows the empty-result state and
						// leaves any earlier cached copy in place.
						if (mResult == null) {
							mPageInfoView.showLoadingResult();
						} else {
							updateRecommendList(mResult);
							// The raw string is cached only after it parses to a non-empty list,
							// so setLayoutView can show it on the next start.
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
	 * Returns null when StringUtils.isNull rejects the input, when the JSON is malformed, or when
	 * the array is empty. Any exception is swallowed, including the failed size call when Gson
	 * returns null for the JSON literal null. For example, [] gives null and a one-object array
	 * gives a one-element list.
	 */
	private List<RecommendInfo> parserJsonData(String json) {
		List<RecommendInfo> mRecommendList = null;
		if (!StringUtils.isNull(json)) {
			try {
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// RecommendInfo objects.
				Type type = new TypeToken<List<RecommendInfo>>() {
				}.getType();
				mRecommendList = mGson.fromJson(json.toString(), type);
				if (mRecommendList.size() <= 0) {
					mRecommendList = null;
				}
			} catch (Exception e) {
			}
		}
		return mRecommendList;
	}

	private void updateRecommendList(List<RecommendInfo> mRecommendList) {
		// The adapter is created and attached on the first update; later updates only refill
		// listData and notify it.
		if (adapter == null) {
			adapter = new Adapter(this);
			listView.setAdapter(adapter);
		}
		// Clearing first makes each update a full replacement, not an append.
		listData.clear();
		for (int i = 0; i < mRecommendList.size(); i++) {
			listData.add(mRecommendList.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected View getView(int position, View convertView) {
		// A recycled row view is reused; only a fresh row is inflated.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			convertView = inflater.inflate(
					R.layout.activity_recommend_list_item, null);
		}

		RecommendInfo mRecommendInfo = listData.get(position);

		SmartImageView mItemAvatar = (SmartImageView) convertView
				.findViewById(R.id.item_avatar);
		mItemAvatar.setImageUrl(mRecommendInfo.seriesImageUrl,
				R.drawable.default_bk);

		TextView mItemName = (TextView) convertView.findViewById(R.id.item_name);
		// Joins series name and model name with no separator.
		mItemName.setText(mRecommendInfo.seriesName + mRecommendInfo.modelName);
		mItemName.getPaint().setFakeBoldText(true); // 对TextView进行加粗设置

		TextView mItemPrice = (TextView) convertView
				.findViewById(R.id.item_price_value);
		mItemPrice.setText("￥" + mRecommendInfo.totalPrice);
		return convertView;
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent(RecommendTabActivity.this,
				PricesDetailsActivity.class);
		intent.putExtra("PriceId", listData.get(position).id);
		startActivity(intent);
	}

	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			freshRecommendList();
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

	private class mPullDownListener implements PullDownView.OnPullDownListener {
		@Override
		public void onRefresh() {
			String url = AppApplicationApi.RECOMMEND_URL;
			// Refresh hits the same URL but neither touches the page info view nor writes the
			// cache, so the next start may show older cached data.
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String result) {
					List<RecommendInfo> mResult = parserJsonData(result);
					if (mResult == null) {
						MToastDialog.showMsg(RecommendTabActivity.this,
								getString(R.string.app_loading_none));
					} else {
						updateRecommendList(mResult);
					}

					// Called after both success outcomes and on failure, so the pull-down header
					// leaves its refreshing state in all three cases.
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
