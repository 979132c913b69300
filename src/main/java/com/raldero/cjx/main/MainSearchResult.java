/*
 * Shows a paged list of price entries for the search text received under "search_value".
 * setLayoutView builds the title, list and page-info views before initData sends the first
 * request, so the callbacks always find those views. Each request appends a page number and the
 * encoded brand name to VIEW_PRICE_URL. Each response passes through parserJsonData and then
 * updatePriceList, which alone changes listData and curPageKeys. The first load and retry report
 * through mPageInfoView, pull-to-refresh reloads page 1, and load-more requests the page after
 * curPageKeys.
 */
package com.raldero.cjx.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.ViewPriceInfo;
import com.raldero.cjx.model.ViewPriceInfos;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.AdapterActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.image.SmartImageView;
import com.lib.engine.render.listview.PullDownView;
import com.lib.engine.render.listview.ScrollOverListView;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;
import com.lib.utils.URLEncoder;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSearchResult extends AdapterActivity<ViewPriceInfo> {

	/**
	 * This is a fixed query prefix, and getParams adds the page and brand name after it.
	 */
	private static final String PARAMS = "cityId=1&pagesize=10";

	private static final String PAGEKEYS = "&pagekeys=";

	private static final String BRANDNAME = "&brandName=";

	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Holds the header object of the most recent parsed response. It is replaced on every parse,
	 * even when that page's list turns out empty.
	 */
	public ViewPriceInfos mViewPriceInfos;

	private Gson mGson = new Gson();

	private String searchContent;

	private PullDownView pullDownView;

	private ScrollOverListView listView;

	private MPageInfoView mPageInfoView;

	/**
	 * Tracks the last page held in listData. Any pull-down update resets it to 1 and each appended
	 * page adds one.
	 */
	private int curPageKeys = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * initData must run last because its response handlers use pullDownView and mPageInfoView.
	 */
	@Override
	protected void setLayoutView() {
		setContentView(R.layout.main_search_result);
		initTitle();
		initListView();
		initPageInfo();
		initData();
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.search_result_title);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}

	private void initData() {
		searchContent = getIntent().getStringExtra("search_value");
		freshViewPriceList(getParams(1));
	}

	/**
	 * On the first load, a null parse result shows the no-result state and leaves the list
	 * untouched. A failure shows the error state, and both outcomes reset the pull-down view with
	 * false.
	 */
	private void freshViewPriceList(String params) {
		client.get(AppApplicationApi.VIEW_PRICE_URL + params, new AsyncHttpResponseHandler() {
			public void onStart() {
				mPageInfoView.showLoadingPage();
			}

			public void onSuccess(String mResult) {
				List<ViewPriceInfo> viewPriceList = parserJsonData(mResult);
				if (viewPriceList == null) {
					mPageInfoView.showLoadingResult();
				} else {
					updatePriceList(true, viewPriceList);
					mPageInfoView.hideLoadingInfo();
					pullDownView.notifyDidRefresh(false);
				}
			}

			public void onFailure(Throwable error) {
				mPageInfoView.showLoadingError();
				pullDownView.notifyDidRefresh(false);
			}
		});
	}

	/**
	 * A null parse result passes true to notifyDidLoadMore, while success and failure pass false.
	 * curPageKeys only advances in updatePriceList, so after a failure the next load-more asks for
	 * the same page again.
	 */
	private void moreViewPriceList(int pageIndex) {
		client.get(AppApplicationApi.VIEW_PRICE_URL + getParams(pageIndex), new AsyncHttpResponseHandler() {
			public void onSuccess(String mResult) {
				List<ViewPriceInfo> viewPriceList = parserJsonData(mResult);
				if (viewPriceList == null) {
					pullDownView.notifyDidLoadMore(true);
				} else {
					updatePriceList(false, viewPriceList);
					pullDownView.notifyDidLoadMore(false);
				}
			}

			public void onFailure(Throwable error) {
				MToastDialog.showMsg(MainSearchResult.this, getString(R.string.app_loading_fail));
				pullDownView.notifyDidLoadMore(false);
			}
		});
	}

	/**
	 * 处理json数据
	 */
	private List<ViewPriceInfo> parserJsonData(String result) {
		// Returns null for empty input, for any exception while parsing, and for an empty "list",
		// so callers treat null as no data. The expected shape is a JSON array whose first object
		// holds the header fields plus a "list" array. For example, [{"list":[]}] still sets
		// mViewPriceInfos but returns null.
		List<ViewPriceInfo> mViewPriceList = null;
		if (!StringUtils.isNull(result)) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonHeader = jsonArray.getJSONObject(0);
				mViewPriceInfos = mGson.fromJson(jsonHeader.toString(), ViewPriceInfos.class);
				JSONArray jsonEnd = jsonHeader.getJSONArray("list");
				if (jsonEnd.length() > 0) {
					Type type = new TypeToken<List<ViewPriceInfo>>() {
					}.getType();
					List<ViewPriceInfo> viewPriceList = mGson.fromJson(jsonEnd.toString(), type);
					// An empty Gson result also maps to null so callers have only one no-data
					// case.
					mViewPriceList = viewPriceList.size() > 0 ? viewPriceList : null;
				}
			} catch (Exception ex) {
			}
		}
		return mViewPriceList;
	}

	/**
	 * With pullDown true the list is replaced and the page resets to 1; with false the entries are
	 * appended and the page grows by one. For example, after a refresh the page is 1, load-more
	 * requests page 2, and a successful page 2 sets it to 2.
	 */
	private void updatePriceList(boolean pullDown, List<ViewPriceInfo> mViewPriceList) {
		// The adapter is created lazily on the first data that arrives, not during layout.
		if (adapter == null) {
			this.adapter = new AdapterActivity.Adapter(this);
			listView.setAdapter(adapter);
		}
		if (pullDown) {
			listData.clear();
			curPageKeys = 1;
		} else {
			curPageKeys++;
		}
		for (int i = 0; i < mViewPriceList.size(); i++) {
			listData.add(mViewPriceList.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	private class mPullDownListener implements PullDownView.OnPullDownListener {
		@Override
		public void onRefresh() {
			// Refresh always requests page 1. A null result only shows a toast and keeps the
			// current rows, and every outcome calls notifyDidRefresh(false).
			final String refreshUrl = AppApplicationApi.VIEW_PRICE_URL + getParams(1);
			client.get(refreshUrl, new AsyncHttpResponseHandler() {
				public void onStart() {
				}

				public void onSuccess(String mResult) {
					List<ViewPriceInfo> viewPriceList = parserJsonData(mResult);
					if (viewPriceList == null) {
						MToastDialog.showMsg(MainSearchResult.this, getString(R.string.app_loading_none));
					} else {
						updatePriceList(true, viewPriceList);
					}
					pullDownView.notifyDidRefresh(false);
				}

				public void onFailure(Throwable error) {
					pullDownView.notifyDidRefresh(false);
				}
			});
		}

		@Override
		public void onLoadMore() {
			// Asks for the page after the last loaded one, for example page 3 when curPageKeys is
			// 2.
			moreViewPriceList(curPageKeys + 1);
		}
	}

	@Override
	protected View getView(int position, View convertView) {
		// A recycled row is reused, and a new layout is inflated only when none is given.
		final View view = (convertView == null) ? LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.activity_view_price_list_item, null)
				: convertView;

		final ViewPriceInfo viewPriceInfo = listData.get(position);

		SmartImageView mItemAvatar = (SmartImageView) view.findViewById(R.id.item_avatar);
		mItemAvatar.setImageUrl(viewPriceInfo.seriesImageUrl, R.drawable.default_bk);

		TextView mItemName = (TextView) view.findViewById(R.id.item_name);
		// String.valueOf and append both turn a null field into the text "null", so the row never
		// shows empty for a null name.
		mItemName.setText(new StringBuilder(String.valueOf(viewPriceInfo.seriesName)).append(viewPriceInfo.modelName));
		mItemName.getPaint().setFakeBoldText(true);

		TextView mItemDate = (TextView) view.findViewById(R.id.item_date);
		// The row shows the purchase date first, then the purchase city.
		mItemDate.setText(new StringBuilder(String.valueOf(viewPriceInfo.purDate)).append(" 购于 ").append(viewPriceInfo.purCityName));

		TextView mItemPrice = (TextView) view.findViewById(R.id.item_price_value);
		TextView mItem4SPrice = (TextView) view.findViewById(R.id.item_4sprice_value);

		// The naked-car price goes to the price field and the model guide price to the 4S field,
		// each after a yuan sign.
		mItemPrice.setText("￥" + viewPriceInfo.nakedCarPrice);
		mItem4SPrice.setText("￥" + viewPriceInfo.modelGuidePrice);
		return view;
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PricesDetailsActivity.class);
		// The detail screen receives the entry id as "PriceId" and a true "isNeedGuessIcon" flag.
		intent.putExtra("PriceId", listData.get(position).id);
		intent.putExtra("isNeedGuessIcon", true);
		startActivity(intent);
	}

	/**
	 * 初始化pullDownView
	 * */
	private void initListView() {
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.setOnPullDownListener(new mPullDownListener());
		listView = pullDownView.getListView();
		// The pull-down view's inner list is registered with AdapterActivity so that row and click
		// callbacks apply to it.
		setListView(listView);
		pullDownView.notifyDidDataLoad(false);
	}

	/**
	 * 初始化页面控件
	 * */
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		// Retry repeats the first-load path for page 1, including its loading and error states.
		mPageInfoView.setRetryListner(doRetry);
	}

	/**
	 * retry 重试
	 * */
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			freshViewPriceList(getParams(1));
		}
	};

	/**
	 * doBack 返回
	 * */
	private View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainSearchResult.this.finish();
		}
	};

	/**
	 * For page 2 and brand "abc" the result is "cityId=1&pagesize=10&pagekeys=2&brandName=abc",
	 * with the brand passed through URLEncoder.urlEncoder first.
	 */
	private String getParams(int pkeys) {
		StringBuilder params = new StringBuilder();
		params.append(PARAMS).append(PAGEKEYS).append(pkeys);
		params.append(BRANDNAME).append(URLEncoder.urlEncoder(searchContent));
		return params.toString();
	}
}
