/*
 * Shows a list of suggested price quotes fetched from GUESS_URL and opens a quote's details when a
 * row is tapped. setLayoutView wires the title bar, the pull-down list and the status view, then
 * reads an optional "id" extra and starts the first load. The first load and each pull-down
 * refresh both build the same query through getGuessParams, parse the reply with parserJsonData
 * and replace listData through updateGuessList. They differ on outcome: the first load drives the
 * full-page loading, empty and error states, while a refresh only toasts on an empty reply and
 * keeps the current rows.
 */
package com.raldero.cjx.tab.guess;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.GuessInfo;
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

import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * 猜你喜欢页面
 */
public class GuessLikeActivity extends AdapterActivity<GuessInfo> {

	// 页面控件
	private PullDownView pullDownView;

	/**
	 * Taken from pullDownView rather than from the layout, so initListView must run before
	 * anything reads it.
	 */
	private ScrollOverListView listView;

	private MPageInfoView mPageInfoView;

	// 网络请求相关
	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * One shared Gson instance is reused for every parse.
	 */
	private Gson mGson = new Gson();
	// 详情页id，默认空
	private String priceId;
	// 请求参数
	private static final String COUNT = "count=10";
	/**
	 * Combined by getGuessParams, for example "count=10&id=42" when priceId is "42".
	 */
	private static final String ID = "&id=";

	/**
	 * The order matters: freshGuessList's callbacks use pullDownView and mPageInfoView, so
	 * initListView and initPageInfo must run before initData.
	 */
	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_guess);
		initTitle();
		initListView();
		initPageInfo();
		initData();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.main_guess_title);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Stays null when the launching Intent has no "id" extra; getGuessParams then sends only
		// the count.
		priceId = getIntent().getStringExtra("id");
		freshGuessList();
	}

	/**
	 * 获取猜你喜欢车型数据
	 */
	private void freshGuessList() {

		client.get(AppApplicationApi.GUESS_URL + getGuessParams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						mPageInfoView.showLoadingPage();
					}

					@Override
					public void onSuccess(String result) {
						List<GuessInfo> mResult = parserJsonData(result);

						// A null result stands for a blank, unparseable or empty reply, and all
						// three show the same no-data page.
						if (mResult == null) {
							mPageInfoView.showLoadingResult();
						} else {
							updateGuessList(mResult);
							mPageInfoView.hideLoadingInfo();
							// Ends any pull-down refresh that was in progress, so the header does
							// not stay in its loading state.
							pullDownView.notifyDidRefresh(true);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						mPageInfoView.showLoadingError();
						pullDownView.notifyDidRefresh(true);
					}
				});
	}

	/**
	 * 从网络返回的json串解析成List类型的数据，无数据或解析失败时返回null
	 * 
	 * @param json
	 * @return
	 */
	private List<GuessInfo> parserJsonData(String json) {
		// A body that StringUtils.isNull rejects is never handed to Gson.
		if (!StringUtils.isNull(json)) {
			try {
				// 创建一个List类型，用来存放解析数据
				Type type = new TypeToken<List<GuessInfo>>() {
				}.getType();
				// 把json串转换成实体类
				List<GuessInfo> mGuessList = mGson.fromJson(json.toString(),
						type);
				// An empty array becomes null, so callers treat it like a failed parse. A null
				// list from Gson makes size() throw, and the catch below turns that into null as
				// well.
				return (mGuessList.size() > 0) ? mGuessList : null;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 数据填充
	 * 
	 * @param mGuessList
	 */
	private void updateGuessList(List<GuessInfo> mGuessList) {

		// The adapter is created on the first data that arrives. Later calls only refill listData
		// and notify.
		if (adapter == null) {
			adapter = new Adapter(this);
			listView.setAdapter(adapter);
		}
		// 清空数据
		listData.clear();
		// 增加数据集
		for (int i = 0; i < mGuessList.size(); i++) {
			// Each element is copied into the activity's own listData, so the parsed list is not
			// kept.
			listData.add(mGuessList.get(i));
		}

		// 通知界面数据变化
		adapter.notifyDataSetChanged();
	}

	/**
	 * 适配器模式，填充listview数据实体
	 * 
	 * @param position
	 * @param convertView
	 * @return
	 */
	@Override
	protected View getView(int position, View convertView) {

		// Rows are reused. A recycled view must have every field set again below, or it would
		// still show the previous quote's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_view_price_list_item, null);
		}

		// 获取Listview内的数据
		GuessInfo guessInfo = listData.get(position);

		SmartImageView mItemAvatar = (SmartImageView) convertView
				.findViewById(R.id.item_avatar);
		mItemAvatar.setImageUrl(guessInfo.seriesImageUrl,
				R.drawable.default_bk);

		TextView mItemName = (TextView) convertView.findViewById(R.id.item_name);
		mItemName.setText(guessInfo.seriesName + guessInfo.modelName);
		mItemName.getPaint().setFakeBoldText(true);

		TextView mItemDate = (TextView) convertView.findViewById(R.id.item_date);
		mItemDate.setText(guessInfo.purDate + " 购于 "
				+ guessInfo.purCityName);

		TextView mItemPrice = (TextView) convertView
				.findViewById(R.id.item_price_value);
		mItemPrice.setText("￥" + guessInfo.nakedCarPrice + "");

		TextView mItem4SPrice = (TextView) convertView
				.findViewById(R.id.item_4sprice_value);
		mItem4SPrice.setText("￥" + guessInfo.modelGuidePrice);

		return convertView;
	}

	/**
	 * listview条目点击事件
	 */
	@Override
	protected void onItemClick(AdapterView<?> adapterView,
			View view, int position, long id) {
		Intent intent = new Intent(GuessLikeActivity.this,
				PricesDetailsActivity.class);
		// Passes the quote's int id under "PriceId", and sets "details_from" to 1 to mark that the
		// details screen was opened from this list.
		intent.putExtra("PriceId", listData.get(position).id);
		intent.putExtra("details_from", 1);
		startActivity(intent);
	}

	// 初始化listveiw，用于上下拉功能实现
	private void initListView() {

		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.setOnPullDownListener(new mPullDownListener());
		listView = pullDownView.getListView();
		setListView(listView);
		// Called once at setup so the pull-down view treats its initial data as loaded.
		pullDownView.notifyDidDataLoad(true);

	}

	/**
	 * 上下拉监听接口
	 */
	private class mPullDownListener implements PullDownView.OnPullDownListener {

		@Override
		public void onRefresh() {

			// Uses the same query as the first load but skips the full-page loading state. On an
			// empty reply it shows a toast and leaves the current rows in place.
			String url = AppApplicationApi.GUESS_URL + getGuessParams();
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String result) {
					List<GuessInfo> mResult = parserJsonData(result);

					if (mResult == null) {
						MToastDialog.showMsg(GuessLikeActivity.this,
								getString(R.string.app_loading_none));
					} else {
						updateGuessList(mResult);
					}

					pullDownView.notifyDidRefresh(true);
				}

				@Override
				public void onFailure(Throwable error) {
					// A failed refresh keeps the current rows and only ends the pull-down
					// animation.
					pullDownView.notifyDidRefresh(true);
				}
			});
		}

		/**
		 * 不做实现
		 */
		@Override
		public void onLoadMore() {

		}
	}

	/**
	 * 初始化页面数据
	 */
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		// The retry button on the error or empty page reruns freshGuessList.
		mPageInfoView.setRetryListner(doRetry);
	}

	/**
	 * 错误时重试
	 */
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {

		@Override
		public void doRetry() {
			freshGuessList();
		}

	};

	/**
	 * 点击返回按钮
	 */
	private View.OnClickListener doBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GuessLikeActivity.this.finish();
		}
	};

	/**
	 * 拼接请求参数，有详情页id时附带id
	 * 
	 * @return
	 */
	private String getGuessParams() {
		// With a null priceId this returns "count=10". With "7" it returns "count=10&id=7".
		return StringUtils.isNull(priceId) ? COUNT : (COUNT + ID + priceId);
	}
}
