/*
 * Lists the models of one series, fetched by the seriesId passed in the Intent and grouped under
 * year headers, and returns the tapped model to the caller. setLayoutView reads the extras first,
 * because the title and the request URL both use them, then binds the list to the inherited
 * listView and starts the request. A tap puts modelName, seriesName, modelId and seriesId into a
 * result Intent with RESULT_OK and finishes, and CarSeriesActivity passes that result on.
 */
package com.raldero.cjx.tab.uploadprice;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.ModelInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.AdapterActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

public class CarModelActivity extends AdapterActivity<ModelInfo>
{
	private ListView mModelList;
	private Gson mGson = new Gson();
	private final AsyncHttpClient client = new AsyncHttpClient();
	private MPageInfoView mPageInfoView;
	private String seriesId;
	private String seriesName;

	@Override
	protected void setLayoutView()
	{
		// Must come before initTitle and getDataFromWeb, which read seriesName and seriesId.
		getIntentData();
		setContentView(R.layout.activity_models);
		setListView(R.id.modelsList);
		initTitle();
		initListView();
		initPageInfo();
		getDataFromWeb();
	}

	private void initTitle()
	{
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(seriesName);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}

	/**
	 * 联网请求数据
	 */
	private void getDataFromWeb()
	{
		StringBuilder url = new StringBuilder();
		// The id is appended straight after MODELS_URL as "seriesId=<id>", with no separator added
		// and no encoding; for an id of 12 the URL ends in "seriesId=12".
		url.append(AppApplicationApi.MODELS_URL).append("seriesId").append("=").append(seriesId);
		client.get(url.toString(), new AsyncHttpResponseHandler()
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
				List<ModelInfo> info = parseModels(content);
				if (info != null)
				{
					// The whole list is replaced; if parsing gives null, the rows already shown
					// stay.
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
	protected List<ModelInfo> parseModels(String content)
	{
		Type type = new TypeToken<List<ModelInfo>>()
		{

		}.getType();
		return mGson.fromJson(content, type);
	}

	/**
	 * 获取Intent数据
	 */
	private void getIntentData()
	{
		seriesId = getIntent().getStringExtra("seriesId");
		seriesName = getIntent().getStringExtra("seriesName");
	}

	/**
	 * 初始化网络错误页面提示信息
	 */
	private void initPageInfo()
	{
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(retry);
	}

	/**
	 * 初始化List数据
	 */
	private void initListView()
	{
		mModelList = listView;
		adapter = new Adapter(this);
		mModelList.setAdapter(adapter);
	}

	/**
	 * Adapter
	 */
	@Override
	protected View getView(int position, View convertView)
	{
		// A new row is only inflated when none is recycled. A recycled row keeps its old header
		// visibility, so each branch below sets the title's visibility explicitly.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this).inflate(R.layout.models_list_item_page, null);
		}
		ModelInfo models = listData.get(position);
		LinearLayout titleView = (LinearLayout) convertView.findViewById(R.id.title);
		// A year header shows on the first row and wherever yearName differs from the row before,
		// so groups are only runs of adjacent rows. For example, years 2012, 2012, 2013 put
		// headers on rows 0 and 2 only.
		if (position == 0)
		{
			setYear(titleView, models.yearName);
		}
		else
		{
			String preYear = (listData.get(position - 1)).yearName;
			String curYear = models.yearName;

			if (!preYear.equals(curYear))
			{
				setYear(titleView, curYear);
			}
			else
			{
				titleView.setVisibility(View.GONE);
			}
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setText(models.modelName);
		TextView companyPriceView = (TextView) convertView.findViewById(R.id.companyPrice);
		companyPriceView.setText(StringUtils.checkPrice(models.guidePrice));
		TextView fourSPriceView = (TextView) convertView.findViewById(R.id.fourSPrice);
		fourSPriceView.setText(StringUtils.checkPrice(models.guidePriceFor4S));
		return convertView;
	}

	/**
	 * 设置年份
	 * 
	 * @param titleView
	 *            年份显示位
	 * @param year
	 *            年份
	 */
	private void setYear(LinearLayout titleView, String year)
	{
		titleView.setVisibility(View.VISIBLE);
		TextView yearView = (TextView) titleView.findViewById(R.id.year);
		// String.valueOf turns a null year into the text "null" instead of throwing. The section
		// label is appended, so "2013" is shown with R.string.models_section_text after it.
		yearView.setText(new StringBuilder(String.valueOf(year)).append(getString(R.string.models_section_text)).toString());
	}

	/**
	 * ListView item click
	 */
	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The result carries both ids and names, and each screen up the chain passes it back
		// unchanged.
		ModelInfo info = listData.get(position);
		Intent intent = new Intent();
		intent.putExtra("modelName", info.modelName);
		intent.putExtra("seriesName", info.seriesName);
		intent.putExtra("modelId", info.modelId);
		intent.putExtra("seriesId", info.seriesId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 网络错误页面"点击重新加载"监听
	 */
	MPageInfoView.RetryListener retry = new MPageInfoView.RetryListener()
	{

		@Override
		public void doRetry()
		{
			// A retry requests again with the same seriesId read from the Intent.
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
}
