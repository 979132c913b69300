/*
 * Shows a brand list fetched from the brand endpoint, with an A–Z letter bar and pinned section
 * headers. It opens the series screen either for a tapped brand, queried by id, or for typed
 * search text, queried by name. onCreate sets up the title bar, list, search bar and page info
 * view before it sends the request, because the response handlers use mPageInfoView and
 * mBrandAdapter. When the series screen ends with RESULT_OK, its result Intent is handed back
 * unchanged and this screen closes too, so a chosen model reaches whoever opened it.
 */
package com.raldero.cjx.tab.uploadprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.adapter.BrandAdapter;
import com.raldero.cjx.model.BrandInfo;
import com.raldero.cjx.util.C;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.BaseActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.listview.PinnedHeaderListView;
import com.lib.engine.render.view.MLetterView;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.engine.render.view.MVoiceSearchBar;

import java.lang.reflect.Type;
import java.util.List;

public class BrandActivity extends BaseActivity
{
	/**
	 * The adapter is also this list's scroll listener and, once data arrives, the letter bar's
	 * touch listener, so one adapter object receives scroll, section and letter events.
	 */
	public PinnedHeaderListView mBrandList;
	private BrandAdapter mBrandAdapter;
	private Gson mGson = new Gson();
	private final AsyncHttpClient client = new AsyncHttpClient();
	private MPageInfoView mPageInfoView;
	private MVoiceSearchBar mSearchBar;
	/**
	 * Holds the last brand list that parsed; a response that fails to parse leaves the previous
	 * list here.
	 */
	private List<BrandInfo> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		initTitle();
		initListView();
		initPageInfo();
		// The request is sent last because onStart uses mPageInfoView at once, and initPageInfo
		// sets it only on the line above.
		getBrandData();
	}

	private void initTitle()
	{
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.brand_title);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}

	/**
	 * 联网请求数据
	 */
	private void getBrandData()
	{
		// Each call, retries included, sends a new GET: onStart shows the loading page, success
		// hides it and fills the list, and failure shows the error page, whose retry button calls
		// this method again.
		client.get(AppApplicationApi.BRAND_URL, new AsyncHttpResponseHandler()
		{

			@Override
			public void onStart()
			{
				mPageInfoView.showLoadingPage();
			}

			@Override
			public void onSuccess(String content)
			{
				mPageInfoView.hideLoadingInfo();
				List<BrandInfo> info = parseBrand(content);
				if (info != null)
				{
					mData = info;
				}
				// The letter bar is only set up after a response arrives, so it stays hidden while
				// loading and after a failure.
				showLetterList();
				mBrandAdapter.setSectionAdapter(info);
			}

			@Override
			public void onFailure(Throwable error)
			{
				mPageInfoView.showLoadingError();
			}
		});
	}

	/**
	 * 解析数据
	 */
	private List<BrandInfo> parseBrand(String content)
	{
		// The anonymous TypeToken subclass keeps the generic List<BrandInfo> type, so Gson builds
		// BrandInfo elements rather than untyped maps.
		Type type = new TypeToken<List<BrandInfo>>()
		{

		}.getType();
		try
		{
			return mGson.fromJson(content, type);
		}
		catch (JsonParseException e)
		{
			// Malformed JSON gives null instead of an exception, which the caller treats as "keep
			// the old mData".
			return null;
		}
	}

	/**
	 * 初始化List数据
	 */
	private void initListView()
	{
		mBrandAdapter = new BrandAdapter(this);
		mBrandList = (PinnedHeaderListView) findViewById(R.id.brandList);
		mBrandList.setAdapter(mBrandAdapter);
		mBrandList.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.brand_list_short_header, mBrandList, false));
		mBrandList.setOnScrollListener(mBrandAdapter);
		mBrandList.setVerticalScrollBarEnabled(false);
		mBrandList.setOnItemClickListener(mBrandListItemClickListener);
	}

	/**
	 * 初始化网络错误页面提示信息
	 */
	private void initPageInfo()
	{
		mSearchBar = (MVoiceSearchBar) findViewById(R.id.mVoiceSearchBar);
		mSearchBar.setSearchListener(mSearchListener);
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}

	/**
	 * 设置A~Z字母列表
	 */
	private void showLetterList()
	{
		mBrandAdapter.initParams(mBrandList, true);
		MLetterView myLetterListView = (MLetterView) findViewById(R.id.MyLetterListView01);
		myLetterListView.setVisibility(View.VISIBLE);
		myLetterListView.setOnTouchingLetterChangedListener(mBrandAdapter);
	}

	/**
	 * 数据列表点击事件
	 */
	AdapterView.OnItemClickListener mBrandListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The clicked position is used directly as an index into mData.
			BrandInfo info = mData.get(position);
			Intent intent = new Intent(BrandActivity.this, CarSeriesActivity.class);
			// SERIESTYPE_ID makes CarSeriesActivity build its URL from brandId; the search path
			// below sends SERIESTYPE_NAME with only a name.
			intent.putExtra("seriesType", C.SERIESTYPE_ID);
			intent.putExtra("brandId", info.brandId);
			intent.putExtra("brandName", info.brandName);
			startActivityForResult(intent, C.REQUEST_CODE_CARMODE);
		}
	};

	/**
	 * 搜索栏搜索后执行的操作
	 */
	MVoiceSearchBar.SearchListener mSearchListener = new MVoiceSearchBar.SearchListener()
	{

		@Override
		public void search(View parent, String str)
		{
			hideInputMethod(parent);// 隐藏输入法
			Intent intent = new Intent(BrandActivity.this, CarSeriesActivity.class);
			intent.putExtra("seriesType", C.SERIESTYPE_NAME);
			// The typed text travels as brandName; CarSeriesActivity URL-encodes it and sends it
			// as the seriesName query parameter.
			intent.putExtra("brandName", str);
			startActivityForResult(intent, C.REQUEST_CODE_CARMODE);
		}

		@Override
		public void clear(View parent)
		{
			hideInputMethod(parent);// 关闭输入法
		}
	};

	/**
	 * 网络错误页面"点击重新加载"监听
	 */
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener()
	{

		@Override
		public void doRetry()
		{
			getBrandData();
		}
	};

	/**
	 * 后退按钮监听
	 */
	private View.OnClickListener doBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	@Override
	protected void onDestroy()
	{
		// The adapter's overlay is removed before super.onDestroy tears the activity down.
		mBrandAdapter.removeOverlay();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case C.REQUEST_CODE_CARMODE:
					// This passes the model chosen further down the chain to this screen's caller,
					// with the same Intent, and closes. A cancelled result or another request code
					// leaves this screen open.
					setResult(RESULT_OK, data);
					finish();
					break;
			}

		}
	}
}
