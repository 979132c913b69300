/*
 * Lists car series grouped under manufacturer headers and opens CarModelActivity for the tapped
 * series. The seriesType extra decides whether the list is loaded for a brand id or for a name
 * query. In name mode the search bar is shown, and each new search replaces mBrandName and reloads
 * the list. A RESULT_OK from the model screen is passed back to this screen's caller and this
 * screen finishes, which carries the result on up to BrandActivity.
 */
package com.raldero.cjx.tab.uploadprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.SeriesInfo;
import com.raldero.cjx.util.C;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.AdapterActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.image.SmartImageView;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.engine.render.view.MVoiceSearchBar;
import com.lib.utils.URLEncoder;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 车系界面
 */
public class CarSeriesActivity extends AdapterActivity<SeriesInfo>
{
	private ListView mSeriesList;
	private Gson mGson = new Gson();
	/**
	 * Comes from the seriesType extra and is 0 when that extra is absent. It selects the URL form
	 * in getDataFromWeb and whether initPageInfo shows the search bar.
	 */
	private int type;
	private final AsyncHttpClient client = new AsyncHttpClient();
	private MPageInfoView mPageInfoView;
	private MVoiceSearchBar mVoiceSearchBar;
	private String mBrandId;
	/**
	 * In name mode this is the query text, not a brand; searches overwrite it.
	 */
	private String mBrandName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private void getIntentData()
	{
		type = getIntent().getIntExtra("seriesType", 0);
		mBrandId = getIntent().getStringExtra("brandId");
		mBrandName = getIntent().getStringExtra("brandName");
	}

	@Override
	protected void setLayoutView()
	{
		// The extras are read first, because initTitle, initPageInfo and getDataFromWeb all depend
		// on type, mBrandId or mBrandName.
		getIntentData();
		setContentView(R.layout.activity_series);
		setListView(R.id.carsList);
		initTitle();
		initListView();
		initPageInfo();
		getDataFromWeb();
	}

	private void initTitle()
	{
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		// The title is set once here, so a later search changes the query but not this title.
		mTitleBarView.initCenterTitle(mBrandName);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}

	/**
	 * 联网请求数据
	 */
	private void getDataFromWeb()
	{
		String url = null;
		if (type == C.SERIESTYPE_ID)
		{
			// In id mode the brand id is appended raw as "brandId=<id>" directly after SERIES_URL.
			url = new StringBuilder(AppApplicationApi.SERIES_URL).append("brandId").append("=").append(mBrandId).toString();
		}
		else if (type == C.SERIESTYPE_NAME)
		{
			// In name mode the text is URL-encoded, because it may be free user input with spaces
			// or non-ASCII characters, and it is sent as the seriesName parameter.
			url = new StringBuilder(AppApplicationApi.SERIES_URL).append("seriesName").append("=").append(
					URLEncoder.urlEncoder(mBrandName)).toString();
		}

		client.get(url, new AsyncHttpResponseHandler()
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
				List<SeriesInfo> info = parseCarSeries(content);
				if (info != null)
				{
					listData = info;
					adapter.notifyDataSetChanged();
				}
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
	protected List<SeriesInfo> parseCarSeries(String content)
	{
		// This local variable shadows the int field type inside this method; here it holds the
		// Gson list type.
		Type type = new TypeToken<List<SeriesInfo>>()
		{

		}.getType();
		return mGson.fromJson(content, type);
	}

	/**
	 * 初始化网络错误页面提示信息
	 */
	private void initPageInfo()
	{
		mVoiceSearchBar = (MVoiceSearchBar) findViewById(R.id.mVoiceSearchBar);
		mVoiceSearchBar.setSearchListener(mSearchLister);
		// The search bar is only made visible in name mode; in id mode it keeps whatever
		// visibility the layout gives it.
		if (type == C.SERIESTYPE_NAME)
		{
			mVoiceSearchBar.setVisibility(View.VISIBLE);
		}
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(retry);
	}

	/**
	 * 搜索栏搜索后执行的操作
	 */
	private MVoiceSearchBar.SearchListener mSearchLister = new MVoiceSearchBar.SearchListener()
	{

		@Override
		public void search(View parent, String str)
		{
			hideInputMethod(parent);// 隐藏输入法
			// Storing the new text means later retries repeat this search, not the first one.
			mBrandName = str;
			getDataFromWeb();
		}

		@Override
		public void clear(View parent)
		{
			hideInputMethod(parent);// 关闭输入法
		}
	};

	/**
	 * 初始化List数据
	 */
	private void initListView()
	{
		mSeriesList = listView;
		adapter = new Adapter(this);
		mSeriesList.setAdapter(adapter);
	}

	@Override
	protected View getView(int position, View convertView)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this).inflate(R.layout.car_series_item, null);
		}
		SeriesInfo cars = listData.get(position);
		LinearLayout titleView = (LinearLayout) convertView.findViewById(R.id.title);
		// Rows are grouped by companyId but labelled with companyName. A header shows on the first
		// row and where the id changes from the row before, so ids A, A, B put headers on rows 0
		// and 2.
		if (position == 0)
		{
			setCompanyName(titleView, cars.companyName);
		}
		else
		{
			String preCompanyID = (listData.get(position - 1)).companyId;
			String curCompanyID = cars.companyId;

			if (!preCompanyID.equals(curCompanyID))
			{
				setCompanyName(titleView, cars.companyName);
			}
			else
			{
				titleView.setVisibility(View.GONE);
			}
		}
		SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.image);
		String imagePath = cars.imagePath;
		// R.drawable.default_bk is passed along with the image URL for the image view to use.
		imageView.setImageUrl(imagePath, R.drawable.default_bk);
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setText((cars.seriesName));
		TextView companyPriceView = (TextView) convertView.findViewById(R.id.companyPrice);
		// Unlike the model list, guidePrice is shown exactly as received, without
		// StringUtils.checkPrice.
		companyPriceView.setText(cars.guidePrice);
		return convertView;
	}

	private void setCompanyName(LinearLayout titleView, String companyName)
	{
		titleView.setVisibility(View.VISIBLE);
		TextView companyNameView = (TextView) titleView.findViewById(R.id.companyName);
		companyNameView.setText(companyName);
	}

	/**
	 * ListView item click
	 */
	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		SeriesInfo info = listData.get(position);
		Intent intent = new Intent(CarSeriesActivity.this, CarModelActivity.class);
		intent.putExtra("seriesId", info.seriesId);
		intent.putExtra("seriesName", info.seriesName);
		// Uses the same request code as BrandActivity, so the model result comes back through
		// onActivityResult below.
		startActivityForResult(intent, C.REQUEST_CODE_CARMODE);
	}

	/**
	 * 网络错误页面"点击重新加载"监听
	 */
	MPageInfoView.RetryListener retry = new MPageInfoView.RetryListener()
	{

		@Override
		public void doRetry()
		{
			getDataFromWeb();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case C.REQUEST_CODE_CARMODE:
					// Passes the model screen's result Intent to this screen's caller unchanged
					// and closes; a cancelled result leaves the series list open.
					setResult(RESULT_OK,data);
					finish();
					break;
			}

		}
	}

}
