/*
 * Shows a paged list of purchase-price records fetched over HTTP, with a search bar and a dialog
 * for choosing the price sort order. On setup it first tries the cached response for the price URL
 * and calls the network only when that cache yields no items. Three request paths all parse
 * through parserJsonData and feed updatePriceList: first load, retry or sort change
 * (freshViewPriceList), pull-down refresh, and load more. updatePriceList owns listData and the
 * curPageKeys page counter. The sort order lives in the static PRICE_HIGH_TO_LOW flag read by
 * getParams, so every request after a sort choice uses it.
 */
package com.raldero.cjx.tab.viewprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.main.MainSearchResult;
import com.raldero.cjx.model.ViewPriceInfo;
import com.raldero.cjx.model.ViewPriceInfos;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.AdapterActivity;
import com.lib.cache.ConfigCache;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.dialog.MChoiceDialogParameters;
import com.lib.engine.render.dialog.MSingleChoiceDialog;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.image.SmartImageView;
import com.lib.engine.render.listview.PullDownView;
import com.lib.engine.render.listview.ScrollOverListView;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.engine.render.view.MVoiceSearchBar;
import com.lib.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPriceTabActivity extends AdapterActivity<ViewPriceInfo> {

	private static final String PARAMS = "cityId=1&pagesize=10";
	private static final String ORDERBYPRICE = "&orderByPrice=";
	private static final String PAGEKEYS = "&pagekeys=";
	
	private static final int KEY_HIGH_TO_LOW = 0;
	private final static String FILTER_TIP = "请选择排序类型";
	/**
	 * Static, so the chosen order is shared by all instances of this activity in the process and
	 * outlives a recreated activity; the default true means high-to-low ("-1").
	 */
	private static boolean PRICE_HIGH_TO_LOW = true;
	private final AsyncHttpClient client = new AsyncHttpClient();
	private Gson mGson = new Gson();
	private List<String> mFilterContent = null;
	
	
	private ScrollOverListView listView;
	private PullDownView pullDownView;
	private MPageInfoView mPageInfoView;
	/**
	 * Header object from the last parsed response; parserJsonData sets it whenever the first array
	 * element parses, even when its list is empty.
	 */
	public ViewPriceInfos mViewPriceInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_view_price);

		// The views must be bound before the cache check below, because both of its branches use
		// mPageInfoView and pullDownView.
		initTitle();
		initListView();
		initPageInfo();
		initSearchBar();

		String cacheData = getCacheData(AppApplicationApi.VIEW_PRICE_URL);
		List<ViewPriceInfo> mListViewPriceInfos = parserJsonData(cacheData);
		// Null covers a missing cache, unparsable JSON and an empty list, and only then is page 1
		// fetched. A cache hit is shown without any network request, so newer data arrives only
		// through pull-down refresh or retry.
		if (mListViewPriceInfos == null) {
			freshViewPriceList(getParams(1));
		} else {
			mPageInfoView.hideLoadingInfo();
			updatePriceList(true, mListViewPriceInfos);
			pullDownView.notifyDidRefresh(false);
		}
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.main_view_price_title);
		mTitleBarView.initRightButton(R.string.view_price_top_right_text,
				doFilter);
	}
	
	/*过滤筛选*/
	private View.OnClickListener doFilter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mFilterContent == null)
				mFilterContent = new ArrayList<String>();
			// The labels are rebuilt on each click; index 0 is high-to-low, which matches
			// KEY_HIGH_TO_LOW.
			mFilterContent.clear();
			mFilterContent.add(getString(R.string.price_high_to_low));
			mFilterContent.add(getString(R.string.price_low_to_high));
			
			MChoiceDialogParameters dialogParams = new MChoiceDialogParameters(
					FILTER_TIP, mFilterContent) {

				@Override
				public boolean onPositiveSingleItem(int mSelectItem) {
					// Either choice reloads page 1 from the network, and freshViewPriceList
					// replaces the whole list.
					PRICE_HIGH_TO_LOW = (mSelectItem == KEY_HIGH_TO_LOW);
					freshViewPriceList(getParams(1));
					return true;
				}

			};

			// Swaps the positive and negative button labels before the dialog is shown.
			String temp = dialogParams.positiveButtonName;
			dialogParams.positiveButtonName = dialogParams.negativeButtonName;
			dialogParams.negativeButtonName = temp;

			new MSingleChoiceDialog(ViewPriceTabActivity.this, dialogParams)
					.show();
		}
	};

	private void initSearchBar() {
		MVoiceSearchBar mVoiceSearchBar = (MVoiceSearchBar) findViewById(R.id.mVoiceSearchBar);
		mVoiceSearchBar.setSearchListener(new mSearchListener());
		mVoiceSearchBar.setEditTextHit(R.string.main_search_content_hit);
	}

	private class mSearchListener implements MVoiceSearchBar.SearchListener {
		@Override
		public void search(View parent, String content) {
			ViewPriceTabActivity.this.hideInputMethod(parent);
			// Blank input only shows a toast; any other text is passed to the search result screen
			// under the key "search_value".
			if (StringUtils.isNull(content)) {// 检索内容为空
				MToastDialog.showMsg(ViewPriceTabActivity.this,
						getString(R.string.search_content_empty));
			} else {
				Intent intent = new Intent(ViewPriceTabActivity.this,
						MainSearchResult.class);
				intent.putExtra("search_value", content);
				ViewPriceTabActivity.this.startActivity(intent);
			}
		}

		@Override
		public void clear(View parent) {
			ViewPriceTabActivity.this.hideInputMethod(parent);
		}
	}

	private void setCacheData(String value) {
		// Deletes the old entry before storing the new raw response under the same URL key.
		ConfigCache.delUrlCache(AppApplicationApi.VIEW_PRICE_URL);
		ConfigCache.setUrlCache(value, AppApplicationApi.VIEW_PRICE_URL);
	}

	private String getCacheData(String key) {
		return ConfigCache.getUrlCache(key);
	}

	/**
	 * Moves the page info view through its loading, empty, error and hidden states. On success it
	 * scrolls to the top and caches the raw response, which the next setLayoutView shows without a
	 * request.
	 */
	private void freshViewPriceList(String params) {
		client.get(AppApplicationApi.VIEW_PRICE_URL + params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						mPageInfoView.showLoadingPage();
					}

					@Override
					public void onSuccess(String result) {
						List<ViewPriceInfo> mResult = parserJsonData(result);
						if (mResult == null) {
							mPageInfoView.showLoadingResult();
						} else {
							updatePriceList(true, mResult);
							listView.setSelection(0);
							setCacheData(result);
							mPageInfoView.hideLoadingInfo();
							pullDownView.notifyDidRefresh(false);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						mPageInfoView.showLoadingError();
						pullDownView.notifyDidRefresh(false);
					}
				});
	}

	/**
	 * On failure or an empty page curPageKeys stays unchanged, so the next load-more asks for the
	 * same page again. notifyDidLoadMore(true) is passed only when the page had no items.
	 */
	private void moreViewPriceList(int pageIndex) {
		client.get(AppApplicationApi.VIEW_PRICE_URL + getParams(pageIndex),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						List<ViewPriceInfo> mResult = parserJsonData(result);
						if (mResult == null) {
							pullDownView.notifyDidLoadMore(true);
						} else {
							updatePriceList(false, mResult);
							pullDownView.notifyDidLoadMore(false);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						MToastDialog.showMsg(ViewPriceTabActivity.this,
								getString(R.string.app_loading_fail));
						pullDownView.notifyDidLoadMore(false);
					}
				});
	}

	/**
	 * Expects a JSON array whose first element is an object holding a "list" array. It returns
	 * null for blank input, for any parse error (the exception is swallowed), or for an empty
	 * list, and callers treat null as nothing to show.
	 */
	private List<ViewPriceInfo> parserJsonData(String json) {
		List<ViewPriceInfo> mViewPriceList = null;
		if (!StringUtils.isNull(json)) {
			try {
				JSONObject jsonHeader = new JSONArray(json).getJSONObject(0);

				mViewPriceInfos = mGson.fromJson(jsonHeader.toString(),
						ViewPriceInfos.class);

				JSONArray jsonEnd = jsonHeader.getJSONArray("list");

				if (jsonEnd.length() > 0) {
					Type type = new TypeToken<List<ViewPriceInfo>>() {
					}.getType();
					mViewPriceList = mGson.fromJson(jsonEnd.toString(), type);
					if (mViewPriceList.size() <= 0) {
						mViewPriceList = null;
					}
				}
			} catch (Exception ex) {

			}
		}

		return mViewPriceList;
	}

	/**
	 * Number of the last page loaded into listData; it starts at 1 and each refresh resets it to
	 * 1.
	 */
	private int curPageKeys = 1;

	private void updatePriceList(boolean isRefresh,
			List<ViewPriceInfo> mViewPriceList) {
		if (adapter == null) {
			adapter = new Adapter(ViewPriceTabActivity.this);
			listView.setAdapter(adapter);
		}
		// Example: after a refresh curPageKeys is 1. onLoadMore then requests page 2, and on
		// success this else branch raises the counter to 2, so the next request is for page 3.
		if (isRefresh) {
			listData.clear();
			curPageKeys = 1;
		} else {
			curPageKeys++;
		}

		// mViewPriceList must be non-null; every caller checks for null before calling.
		for (int i = 0; i < mViewPriceList.size(); i++) {
			listData.add(mViewPriceList.get(i));
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected View getView(int position, View convertView) {
		// Reuses the recycled row when one is passed in and inflates a new one only when
		// convertView is null.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_view_price_list_item, null);
		}

		ViewPriceInfo viewPriceInfo = listData.get(position);

		SmartImageView mItemAvatar = (SmartImageView) view.findViewById(R.id.item_avatar);
		mItemAvatar.setImageUrl(viewPriceInfo.seriesImageUrl, R.drawable.default_bk);

		TextView mItemName = (TextView) view.findViewById(R.id.item_name);
		// Joins the series and model names with no separator.
		mItemName.setText(viewPriceInfo.seriesName + viewPriceInfo.modelName);
		mItemName.getPaint().setFakeBoldText(true);

		TextView mItemDate = (TextView) view.findViewById(R.id.item_date);
		mItemDate.setText(viewPriceInfo.purDate + " 购于 "	+ viewPriceInfo.purCityName);

		TextView mItemPrice = (TextView) view.findViewById(R.id.item_price_value);
		mItemPrice.setText("￥" + viewPriceInfo.nakedCarPrice);

		TextView mItem4SPrice = (TextView) view.findViewById(R.id.item_4sprice_value);
		mItem4SPrice.setText("￥" + viewPriceInfo.modelGuidePrice);

		return view;

	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Intent intent = new Intent(ViewPriceTabActivity.this, PricesDetailsActivity.class);
		// Sends the item id as "PriceId"; position indexes listData, the same list the adapter
		// shows.
		intent.putExtra("PriceId", listData.get(position).id);
		intent.putExtra("isNeedGuessIcon", true);
		startActivity(intent);

	}

	private void initListView() {
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.setOnPullDownListener(new mPullDownListener());

		listView = pullDownView.getListView();
		setListView(listView);
		// Called with false before any data has arrived.
		pullDownView.notifyDidDataLoad(false);
	}

	private class mPullDownListener implements PullDownView.OnPullDownListener {
		@Override
		public void onRefresh() {
			// Unlike freshViewPriceList, this refresh neither writes the cache nor changes the
			// page info view. An empty result keeps the current list and shows a toast.
			String url = AppApplicationApi.VIEW_PRICE_URL + getParams(1);
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Throwable error) {
					pullDownView.notifyDidRefresh(false);
				}

				@Override
				public void onSuccess(String result) {
					List<ViewPriceInfo> mResult = parserJsonData(result);
					if (mResult == null) {
						MToastDialog.showMsg(ViewPriceTabActivity.this, getString(R.string.app_loading_none));
					} else {
						updatePriceList(true, mResult);
					}
					pullDownView.notifyDidRefresh(false);
				}
			});
		}

		@Override
		public void onLoadMore() {
			// Requests the page after the last loaded one; the counter moves only inside
			// updatePriceList, after a successful load.
			moreViewPriceList(curPageKeys + 1);
		}
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		// A retry reloads page 1 using the current sort order.
		mPageInfoView.setRetryListner(doRetry);
	}

	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			freshViewPriceList(getParams(1));
		}
	};

	/**
	 * Builds the query for page pkeys, e.g. getParams(2) with the default order gives
	 * "cityId=1&pagesize=10&orderByPrice=-1&pagekeys=2"; low-to-high sends 1.
	 */
	private String getParams(int pkeys){
		return PARAMS + ORDERBYPRICE + (PRICE_HIGH_TO_LOW ? "-1" : "1") + PAGEKEYS + pkeys;
	}
}
