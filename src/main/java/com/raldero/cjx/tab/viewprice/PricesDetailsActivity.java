/*
 * Shows one price record fetched by the id passed in the intent, and lets the user upvote it,
 * favourite it, open its picture or price curve, go to a guess screen and share it. onCreate reads
 * the extras, binds the views and then issues a GET request; on success the reply is parsed into
 * info and the views are filled. info stays null until that request succeeds, and each click
 * handler that reads it returns early while it is null. The upvote and favourite handlers call the
 * server and bump the shown count by one on an "ok" reply. Favouriting also records the item in
 * the local favorite table, which isFavorited checks on load to disable the button.
 */
package com.raldero.cjx.tab.viewprice;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldero.cjx.AppApplicationApi;
import com.raldero.cjx.R;
import com.raldero.cjx.model.ViewPriceInfo;
import com.raldero.cjx.tab.guess.GuessLikeActivity;
import com.raldero.cjx.util.LoginManager;
import com.raldero.cjx.util.SQLiteManager;
import com.google.gson.Gson;
import com.lib.activity.BaseActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.image.SmartImageView;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MSharePop;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;
import com.umeng.api.sns.UMSnsService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 看价格详情等
 */
public class PricesDetailsActivity extends BaseActivity implements
		MPageInfoView.RetryListener {

	/**
	 * Used only by parsePricesDetails, to bind the first JSON object of the reply to
	 * ViewPriceInfo.
	 */
	private Gson mGson = new Gson();
	private SmartImageView mPic;
	private TextView mPurDate;
	private TextView mModels, mGuess;
	private TextView mNakedCarPrice;
	private TextView mValueAddedTax;
	private TextView mTotalPrice;
	private TextView mAddedValue;

	private TextView mCurve;
	// 对应看价格的id
	private int id;
	// 跳转来源
	private int from;
	// 是否需要猜
	private boolean isNeedGuessIcon;
	// 从服务器获得的entity for Gson
	private ViewPriceInfo info = null;

	private Button mTop;
	private TextView mTopNum;

	private Button mFavorite;
	private TextView mFavoriteNum;

	/**
	 * Shows the loading and error states; its retry button calls doRetry, which re-issues the
	 * details request.
	 */
	private MPageInfoView mPageInfoView;

	// 用来分享的常量
	private int TYPE_SINA = 1;
	private int TYPE_RENREN = 2;
	private int TYPE_QQ = 3;

	View.OnClickListener mShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showShareDiaLog();
		}
	};
	/**
	 * One client serves the details, upvote and favourite requests.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	View.OnClickListener mGuessLikeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing until the details have loaded.
			if (info != null) {
				Intent intent = new Intent(PricesDetailsActivity.this,
						GuessLikeActivity.class);
				intent.putExtra("id", String.valueOf(info.id));
				startActivity(intent);
			}
		}
	};

	/**
	 * 弹出分享选择框
	 */
	private void showShareDiaLog() {
		MSharePop sharePop = new MSharePop(this);
		sharePop.setShareListener(new MSharePop.ShareListener() {

			@Override
			public void shareToTencent() {
				changeToSharePage(TYPE_QQ);
			}

			@Override
			public void shareToSina() {
				changeToSharePage(TYPE_SINA);
			}

			@Override
			public void shareToRenren() {
				changeToSharePage(TYPE_RENREN);
			}
		});
		// The popup is anchored on the screen's root view, R.id.prices_detailes.
		sharePop.showPop(findViewById(R.id.prices_detailes));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prices_detailes);
		initTitle();
		// getIntentData must run before initView, which reads from and isNeedGuessIcon. initView
		// must run before the request, whose callbacks use mPageInfoView and the bound views.
		getIntentData();
		initView();
		getPricesDetailsData();

	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.prices_details);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
		mTitleBarView.initRightButton(R.string.share, mShareListener);
	}

	/**
	 * 获取价格详情数据
	 */
	private void getPricesDetailsData() {
		// For example, id 42 gives CARPRICEBYID + "id=42". When the intent carried no PriceId, the
		// request is sent with id 0.
		String url = AppApplicationApi.CARPRICEBYID + "id" + "=" + id;
		client.get(url, new AsyncHttpResponseHandler() {

			public void onStart() {
				mPageInfoView.showLoadingPage();
			}

			@Override
			public void onSuccess(String content) {

				mPageInfoView.hideLoadingInfo();
				// info is null when the reply is null-like or cannot be parsed. setViewParams then
				// leaves the views as the layout set them.
				info = parsePricesDetails(content);
				setViewParams();

				// The null check must come first, because isFavorited reads info.id.
				if (info != null && isFavorited() == true) {
					// 已收藏过
					mFavorite.setEnabled(false);
					mFavorite.setBackgroundResource(R.drawable.favorite_pressed);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// The error page's retry re-runs this method through doRetry.
				mPageInfoView.showLoadingError();
			}
		});
	}

	/**
	 * 数据请求完毕，服务器返回数据赋值给相应的控件
	 */
	protected void setViewParams() {
		if (info != null) {
			// 购买时间已经地址
			mPurDate.setText(info.purDate + " "
					+ getString(R.string.prices_details_buyat) + " "
					+ info.purCityName);
			// 裸车价格
			mNakedCarPrice.setText(getString(R.string.prices_details_nakedcarprice)
					+ ": " + "￥" + info.nakedCarPrice);
			// 发票和保险
			mValueAddedTax
					.setText(getString(R.string.prices_details_valueaddedtax)
							+ ": " + "￥" + info.valueAddedTax);
			// 购买价格
			mTotalPrice
					.setText(getString(R.string.prices_details_totalprice)
							+ ": " + "￥" + info.totalPrice);
			// 增值幅度
			mAddedValue.setText(getString(R.string.prices_details_addedvalue)
					+ ": " + info.addedValue);
			// 价格曲线
			mCurve.setText(getString(R.string.prices_details_curve));
			// 顶 和收藏的数目
			mTopNum.setText(String.valueOf(info.topCount));
			mFavoriteNum.setText(String.valueOf(info.favoritesCount));
			// 图片的加载,默认图片也需要传进去
			mPic.setImageUrl(info.picUrl, R.drawable.default_bk);
			// seriesName models
			mModels.setText(info.seriesName + " " + info.modelName);
		}
	}

	private ViewPriceInfo parsePricesDetails(String Source) {
		ViewPriceInfo info = null;

		// The empty branch makes a null-like source return null.
		if (StringUtils.isNull(Source)) {
		} else {
			try {
				JSONArray jsonArray = new JSONArray(Source);
				// Only the first array element is used. An empty array "[]" makes getJSONObject(0)
				// throw, as does a reply that is not a JSON array; the catch below swallows the
				// exception and the method returns null.
				JSONObject jsonHeader = jsonArray.getJSONObject(0);
				info = mGson.fromJson(jsonHeader.toString(),
						ViewPriceInfo.class);

			} catch (Exception e) {
			}
		}
		return info;
	}

	private void getIntentData() {
		// Missing extras fall back to id 0 and from 0, and isNeedGuessIcon falls back to false,
		// which hides the guess entry.
		id = getIntent().getIntExtra("PriceId", 0);
		from = getIntent().getIntExtra("details_from", 0);
		isNeedGuessIcon = getIntent().getBooleanExtra("isNeedGuessIcon", false);
	}

	private void initView() {
		// This binds mPageInfoView before getPricesDetailsData's onStart uses it.
		initPageInfo();
		mPurDate = (TextView) findViewById(R.id.prices_detailes_item_purtime);
		mNakedCarPrice = (TextView) findViewById(R.id.prices_detailes_item_nakedcarprice);
		mValueAddedTax = (TextView) findViewById(R.id.prices_detailes_item_valueadded);
		mTotalPrice = (TextView) findViewById(R.id.prices_detailes_item_totalPrice);
		mAddedValue = (TextView) findViewById(R.id.prices_detailes_item_addedValue);
		mCurve = (TextView) findViewById(R.id.prices_detailes_item_Curve);
		mCurve.setOnClickListener(mCurveListener);
		mTop = (Button) findViewById(R.id.prices_detailes_top);
		mTop.setOnClickListener(mTopListener);
		mFavorite = (Button) findViewById(R.id.prices_detailes_favorite);
		mFavorite.setOnClickListener(mFavoriteListener);
		mTopNum = (TextView) findViewById(R.id.prices_detailes_top_num);
		mFavoriteNum = (TextView) findViewById(R.id.prices_detailes_favorite_num);
		mPic = (SmartImageView) findViewById(R.id.prices_detailes_pic);
		mPic.setOnClickListener(picListener);
		mGuess = (TextView) findViewById(R.id.guess_like);
		mGuess.setOnClickListener(mGuessLikeListener);
		// 如果不是从猜的值跳转或者猜价格内容中没有值，隐藏猜
		if (from != 0) {
			mGuess.setVisibility(View.GONE);
		}
		if (!isNeedGuessIcon) {
			mGuess.setVisibility(View.GONE);
		}
		mModels = (TextView) findViewById(R.id.prices_detailes_item_models);
	}

	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(this);
	}

	View.OnClickListener picListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 跳转到新界面

			// Does nothing until the details have loaded.
			if (info != null) {
				Intent intent = new Intent(PricesDetailsActivity.this,
						PricesDetailsBigPicActivity.class);
				intent.putExtra("picUrl", info.picUrl);
				startActivity(intent);
			}

		}
	};

	View.OnClickListener mTopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing until the details have loaded: the shown count is bumped on success.
			if (info == null) {
				return;
			}
			// The request uses the id from the intent, not info.id.
			String url = AppApplicationApi.PRICETOPCOUNT + "id" + "=" + id;
			client.get(url, new AsyncHttpResponseHandler() {

				public void onStart() {
					// This blocks repeat taps while the request is in flight. Only onFailure makes
					// the button clickable again, so after an "ok" reply, or any other success
					// body, it stays unclickable for the rest of this screen.
					mTop.setClickable(false);
				}

				@Override
				public void onSuccess(String content) {
					if ("ok".equals(content)) {

						MToastDialog.showMsg(PricesDetailsActivity.this,
								getString(R.string.prices_details_top_sucess));
						// The text was set from info.topCount in setViewParams, so it parses as an
						// int. For example, "12" becomes 13; the count is not re-read from the
						// server.
						int num = Integer.parseInt(mTopNum.getText()
								.toString());
						num++;
						mTopNum.setText(String.valueOf(num));
						mTop.setBackgroundResource(R.drawable.ding_pressed);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					mTop.setClickable(true);
					MToastDialog.showMsg(PricesDetailsActivity.this,
							getString(R.string.net_request_error));
				}
			});
		}
	};

	View.OnClickListener mFavoriteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing until the details have loaded: the shown count is bumped on success.
			if (info == null) {
				return;
			}
			String url = AppApplicationApi.PRICEFAVORITECOUNT + "id" + "=" + id;
			client.get(url, new AsyncHttpResponseHandler() {
				public void onStart() {
					// As with the upvote button, only a failed request makes this clickable again.
					mFavorite.setClickable(false);
				}

				@Override
				public void onSuccess(String content) {
					if ("ok".equals(content)) {

						MToastDialog
								.showMsg(
										PricesDetailsActivity.this,
										getString(R.string.prices_details_favorite_sucess));
						int num = Integer.parseInt(mFavoriteNum.getText()
								.toString());
						num++;
						mFavoriteNum.setText(String.valueOf(num));
						mFavorite.setBackgroundResource(R.drawable.favorite_pressed);
						// This runs only after an "ok" reply, once the shown count has been
						// bumped.
						favoriteToDB();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					MToastDialog.showMsg(PricesDetailsActivity.this,
							getString(R.string.net_request_error));
					mFavorite.setClickable(true);
				}
			});

		}
	};

	final View.OnClickListener mCurveListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (info != null) {
				Intent intent = new Intent(PricesDetailsActivity.this,
						PriceCurveActivity.class);
				// The curve screen receives the purchased model id and the city id from the loaded
				// record.
				intent.putExtra("Pur_modelId", info.purModelId);
				intent.putExtra("Pur_cityId", info.purCity);
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener doBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PricesDetailsActivity.this.finish();
		}
	};

	@Override
	public void doRetry() {
		// This re-runs the whole request, and its onStart shows the loading page again.
		getPricesDetailsData();
	}

	/**
	 * 点击收藏后向数据库写入数据
	 */
	private void favoriteToDB() {
		// Skipping the insert when the id is already recorded avoids a second row for the same
		// item.
		if (!isFavorited()) {
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("id", info.id);
			mContentValues.put("modelName", info.modelName);
			// The picUrl column stores seriesImageUrl, not the detail picture's picUrl.
			mContentValues.put("picUrl", info.seriesImageUrl);
			mContentValues.put("purCityName", info.purCityName);
			mContentValues.put("purDate", info.purDate);
			mContentValues.put("seriesName", info.seriesName);
			mContentValues.put("totalPrice", info.totalPrice);
			insert("favorite", mContentValues);
		}

	}

	/**
	 * 向数据库表中插入数据
	 * 
	 * @param tableName
	 * 
	 * @param mContentValues
	 */
	private void insert(String tableName, ContentValues mContentValues) {
		SQLiteManager.getInstance().insert(tableName, null, mContentValues);
	}

	/**
	 * 
	 * @return false未收藏
	 */
	private boolean isFavorited() {
		String sql = "select * from favorite where id = ?";
		// The id is bound as a string argument to the single placeholder in the query.
		Cursor mCursor = SQLiteManager.getInstance().query(sql,
				new String[] { String.valueOf(info.id) });
		// Any non-null cursor counts as favourited and is closed at once; only a null cursor
		// yields false.
		if (mCursor != null) {
			mCursor.close();
			return true;
		} else
			return false;
	}

	/**
	 * 点击分享界面进入分享发布页面
	 * 
	 * 新浪分享 腾讯分享 人人分享
	 * 
	 * @param type
	 */
	private void changeToSharePage(int type) {
		// Any type other than the three constants shares nothing, and nothing is shared until
		// the details have loaded.
		if (info == null) {
			return;
		}
		// Sina and QQ are skipped with a toast when the login's bind type already names that
		// platform. Renren shares without that check.
		if (type == TYPE_SINA) {
			String str = LoginManager.getInstance(PricesDetailsActivity.this)
					.getBindType();
			if ("sinaweibo".equals(str)) {
				// 如果之前绑定了sina微博
				MToastDialog.showMsg(PricesDetailsActivity.this, "您已绑定其他帐号");
			} else {
				// 没有绑定过sina微博
				UMSnsService.shareToSina(
						PricesDetailsActivity.this,
						"买车的朋友们注意了~我发现了“" + info.seriesName + info.modelName
								+ " :厂商指导价 " + info.modelGuidePrice + " 购买价格 "
								+ info.totalPrice + " 可以再这里查询到该车的最低成交价格，还有发票为证呢。买车就用车价秀，购车发票看个够，查看汽车最真实的价格（分享自"
								+ " 车价秀）", null);
			}
		} else if (type == TYPE_QQ) {
			String str = LoginManager.getInstance(PricesDetailsActivity.this)
					.getBindType();
			if ("qqweibo".equals(str)) {
				// 如果之前绑定了qq微博
				MToastDialog.showMsg(PricesDetailsActivity.this, "您已绑定其他帐号");
			} else {
				UMSnsService.shareToTenc(
						PricesDetailsActivity.this,
						"买车的朋友们注意了~我发现了“" + info.seriesName + info.modelName
								+ " :厂商指导价 " + info.modelGuidePrice + " 购买价格 "
								+ info.totalPrice + " 可以再这里查询到该车的最低成交价格，还有发票为证呢。买车就用车价秀，购车发票看个够，查看汽车最真实的价格（分享自"
								+ " 车价秀）", null);
			}
		} else if (type == TYPE_RENREN) {
			UMSnsService.shareToRenr(
					PricesDetailsActivity.this,
					"买车的朋友们注意了~我发现了“" + info.seriesName + info.modelName
							+ " :厂商指导价 " + info.modelGuidePrice + " 购买价格 "
							+ info.totalPrice + " 可以再这里查询到该车的最低成交价格，还有发票为证呢。买车就用车价秀，购车发票看个够，查看汽车最真实的价格（分享自"
							+ " 车价秀）", null);
		}

	}
}
