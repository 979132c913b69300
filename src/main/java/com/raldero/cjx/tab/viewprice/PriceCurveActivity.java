/*
 * Shows a price curve and a price summary for one model and city. On creation it builds the page,
 * reads the model and city ids from the launching intent and fetches data asynchronously. The
 * response is parsed into a summary object, kept in a field, and a list of dated prices. fillData
 * turns these into X labels, values in units of ten thousand and four Y labels for a CurveView,
 * then fills the summary text views. A loading view shows the progress, empty and error states,
 * and its retry hook repeats the fetch.
 */
package com.raldero.cjx.tab.viewprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.PriceCurveInfo;
import com.raldero.cjx.model.PriceCurveInfos;
import com.raldero.cjx.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.BaseActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.io.RequestParams;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceCurveActivity extends BaseActivity {
	
	private AsyncHttpClient client = new AsyncHttpClient();//异步请求
	private RequestParams params = null;//请求参数
	private Gson mGson = new Gson(); //解析json
	
	/**
	 * Summary from the first JSON object; parserJsonData writes it and fillData reads it, which
	 * runs after it on success.
	 */
	private PriceCurveInfos mPriceCurveInfos = null;

	/**
	 * Stays null until a curve has been added, which keeps fillData from adding a second chart on
	 * later successful fetches.
	 */
	private LinearLayout mCurveViewLayout = null;//折线图
	
	private MPageInfoView mPageInfoView;
	
	private int modelId;//用于请求参数
	private int cityId;//用于请求参数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}
	
	/**
	 * 初始化
	 */
	public void initUI() {
		setContentView(R.layout.activity_price_curve);
		initTitle();
		initPageInfo();
		Intent intent = getIntent();
		// Missing extras fall back to model 0 and city 1.
		modelId = intent.getIntExtra("Pur_modelId", 0);
		cityId = intent.getIntExtra("Pur_cityId", 1);
		initData();
	}
	
	private void initTitle(){
		MTitleBarView mTitleBarView = (MTitleBarView)findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.view_price_curve);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}
	
	/**
	 * 获取数据
	 */
	private void initData() {
		// Parameters are built once, so a retry resends the same ids.
		if (params == null) {
			params = new RequestParams();
			params.put("modelId", String.valueOf(modelId));
			params.put("cityId", String.valueOf(cityId));
		}
		client.get(this, AppApplicationApi.CURVE_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				mPageInfoView.showLoadingPage();
			}
			
			@Override
			public void onSuccess(String result) {
				List<PriceCurveInfo> mResult = parserJsonData(result);
				// A null list covers an empty body, malformed JSON and an empty list; these show
				// the no-result state, while the error state is reserved for a failed request.
				if (mResult == null) {
					mPageInfoView.showLoadingResult();
				} else {
					// Any exception while filling is dropped and the loading view is hidden
					// anyway, so a bad record leaves the page without a chart and without an error
					// message.
					try {
						fillData(mResult);
					} catch (Exception e) {}
					mPageInfoView.hideLoadingInfo();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				mPageInfoView.showLoadingError();
			}
		});
	}
	
	/**
	 * 解析json信息
	 * @param json,待解析的json格式字符串
	 * @return 返回`List<PriceCurveInfo>`结果，如果错误返回null
	 */
	private List<PriceCurveInfo> parserJsonData(String json) {
		if (StringUtils.isNull(json)) {
			return null;
		}

		List<PriceCurveInfo> mPriceCurveInfoList = null;

		try {
			// Expects a JSON array whose first object carries the summary fields and a "list"
			// array of entries. The summary is stored before the list is read, so it is set even
			// when this returns null.
			JSONArray mArray = new JSONArray(json);
			JSONObject jsonHeader = mArray.getJSONObject(0);
			mPriceCurveInfos = mGson.fromJson(jsonHeader.toString(), PriceCurveInfos.class);
			JSONArray jsonEnd = jsonHeader.getJSONArray("list");
			if (jsonEnd.length() > 0) {
				Type type = new TypeToken<List<PriceCurveInfo>>() {}.getType();
				mPriceCurveInfoList = mGson.fromJson(jsonEnd.toString(), type);
	
				if (mPriceCurveInfoList.size() <= 0) {
					mPriceCurveInfoList = null;
				}
			}
		} catch (Exception e) {}

		return mPriceCurveInfoList;
	}

	/**
	 * 显示数据
	 * @param mResult
	 */
	private void fillData(List<PriceCurveInfo> mResult) {
        if ( mCurveViewLayout ==null ){
        	int size = mResult.size();
			String[] xScaleArray = new String[size];// 日期
			int[] dataArray = new int[size]; // 值

			for ( int i = 0; i < size; i++ ) {
				// Every date must be eight characters. The first one that is not ends the method
				// before the chart is created, so mCurveViewLayout stays null and a later retry
				// can fill the page.
				if ( mResult.get(i).purDate.length() == 8 )
					xScaleArray[i] = DateUtils.formatDate(mResult.get(i).purDate).substring(2);
				else
					return;
				int temp = mResult.get(i).totalPrice.intValue();
				// Integer division by 10000 truncates; for example, 156800 becomes 15.
				dataArray[i] = (temp / 10000);
			}
        	
        	/**
        	 * 折线图
        	 */
			mCurveViewLayout = (LinearLayout) findViewById(R.id.price_curve_view);
			CurveView mCurveView = new CurveView(this);

			int minPrice = mPriceCurveInfos.minPrice.intValue() / 10000;
			int maxPrice = mPriceCurveInfos.maxPrice.intValue() / 10000;
			// Y labels are half the minimum, the minimum, the maximum and their sum. A minPrice of
			// 120000 and a maxPrice of 180000 give 6, 12, 18 and 30, and CurveView uses the second
			// label, 12, as the value of one tick.
			int[] yXcaleArray = new int[] {
					(minPrice >> 1),
					minPrice,
					maxPrice,
					minPrice + maxPrice
			};
			mCurveView.initValue(xScaleArray, yXcaleArray, dataArray);
			// initValue runs before addView, so the arrays exist when the view is first laid out;
			// -1 is match-parent width and the height is a fixed 400 px.
			mCurveViewLayout.addView(mCurveView, -1, 400);
			
			((TextView) findViewById(R.id.city_average_price_value)).setText("￥"
					+ mPriceCurveInfos.avgPrice.toString());
			((TextView) findViewById(R.id.city_highest_price_value)).setText("￥"
					+ mPriceCurveInfos.maxPrice.toString());
			((TextView) findViewById(R.id.city_lowest_price_value)).setText("￥"
					+ mPriceCurveInfos.minPrice.toString());
			((TextView) findViewById(R.id.country_lowest_price_city)).setText(
					mPriceCurveInfos.minPricePurCityName.toString());
			((TextView) findViewById(R.id.country_lowest_price_value)).setText("￥"
					+ mPriceCurveInfos.minPriceForAll.toString());
        }
        
	}
	
	
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}
	
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			initData();
		}
	};
	
	private View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
