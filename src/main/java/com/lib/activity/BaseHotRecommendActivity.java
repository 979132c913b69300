/*
 * Lists other recommended apps fetched as JSON from a fixed endpoint, removes the entry whose
 * progId matches this app, and shows the rest in a ListView whose rows open their link in a
 * browser. The subclass sets title, back label, backgrounds and progId in initInfo, which runs
 * before the views are built and the request is sent. MPageInfoView shows loading, error or empty
 * states, and its retry button sends the request again. mArrayList is shared by the adapter and
 * the click listener.
 */
package com.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.image.SmartImageView;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class BaseHotRecommendActivity extends BaseActivity {

	private MTitleBarView mTitle;
	private MPageInfoView mPage;
	private ListView mListView;
	private ArrayList<RecommendInfo> mArrayList;
	private AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * These four row backgrounds are chosen by row position in getView; zero keeps the row
	 * layout's own background.
	 */
	public int mListItemSingleBG = 0;// list中只有一项
	public int mListItemTopBG = 0;// list中顶部背景
	public int mListItemMiddleBG = 0;// list中间部分背景
	public int mListItemBottomBG = 0;// list底部背景
	public int mLayoutBG = 0;// 背景图
	
	/**
	 * The app's own id; a list entry with this id is removed so the app does not recommend itself.
	 */
	public int progId = 0;// 应用ID
	public String title = "热门推荐应用";
	public String mBackString = "返回";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_recommend);
		// 子类要实现的接口
		initInfo();

		// initInfo ran just above, so initView reads the subclass's title, back label and
		// background.
		initView();

		initData();
	}

	public abstract void initInfo();

	private void initView() {
		// 标题
		initTitle();

		// 页面状态
		initPageInfo();

		// List
		mListView = (ListView) findViewById(R.id.hot_recommend_listview);
		if (mLayoutBG!=0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_recommend);
			layout.setBackgroundDrawable(getResources().getDrawable(mLayoutBG));
		}
	}

	private void initData() {
		String url = "https://api.tool.xingtu.example/mobile/downMobileClientProgramInfo.do?type=2";
		mClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mPage.showLoadingPage();
			}

			@Override
			public void onSuccess(String content) {
				mPage.hideLoadingInfo();
				try {
					// Malformed JSON shows the error page; a null result leaves the page with no
					// list and no message.
					mArrayList = parseRecommend_Info(content);
				} catch (JsonParseException e) {
					mPage.showLoadingError();
					return;
				}
				if (mArrayList == null) {
					return;
				}
				// 判断自身
				for (int i = 0; i < mArrayList.size(); i++) {
					if (mArrayList.get(i).progId == progId) {
						// 移除
						mArrayList.remove(i);
					}
				}
				// An empty list after filtering shows a text result instead of an adapter; for
				// example, if the only entry is this app, nothing is listed.
				if (mArrayList.size()>0) {
					mListView.setAdapter(new mRecommendAdapter());
					mListView.setOnItemClickListener(mItemClickListener);
				}else {
					mPage.showLoadingResult("未获取推荐应用");
				}
			}

			@Override
			public void onFailure(Throwable error) {
				mPage.showLoadingError();
			}
		});
	}

	/**
	 * Reads mArrayList directly, so it reflects the list parsed by the latest request.
	 */
	class mRecommendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList == null ? null : mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendInfo mObj = mArrayList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(
						BaseHotRecommendActivity.this).inflate(
						R.layout.about_list_item, null);
			}
			int count = getCount();
			// With three rows, position 0 gets the top background, 1 the middle and 2 the bottom;
			// a single row uses the single-item background.
			if (count == 1) {
				// 只有一项
				if (mListItemSingleBG != 0) {
					convertView.setBackgroundResource(mListItemSingleBG);
				}
			} else {
				if (position == 0) {
					// 顶部背景
					if (mListItemTopBG != 0) {
						convertView.setBackgroundResource(mListItemTopBG);
					}
				} else if (position == count - 1) {
					// 底部背景
					if (mListItemBottomBG != 0) {
						convertView.setBackgroundResource(mListItemBottomBG);
					}
				} else {
					// 中间背景
					if (mListItemMiddleBG != 0) {
						convertView.setBackgroundResource(mListItemMiddleBG);
					}
				}
			}
			SmartImageView mImageView = (SmartImageView) convertView
					.findViewById(R.id.about_item_icon);
			TextView mName = (TextView) convertView
					.findViewById(R.id.about_item_name);
			TextView mInfo = (TextView) convertView
					.findViewById(R.id.about_item_introduction);
			mImageView.setImageUrl(mObj.iconSrc);
			mName.setText(mObj.name);
			mInfo.setText(mObj.introduction);
			return convertView;
		}
	}

	public class RecommendInfo {
		public int progId;// 应用Id
		public int type;
		public String name;
		public String introduction;
		public String iconSrc;
		public String link;
		public int sort;
	}

	/**
	 * Gson needs the TypeToken to keep the element type, so the JSON array becomes an ArrayList of
	 * RecommendInfo.
	 */
	protected ArrayList<RecommendInfo> parseRecommend_Info(String content) {
		Type type = new TypeToken<ArrayList<RecommendInfo>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(content, type);
	}

	private void initPageInfo() {
		mPage = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPage.setRetryListner(doRetry);
	}
	/**
	 * Retry runs the whole request again, which replaces mArrayList and sets a new adapter.
	 */
	private MPageInfoView.RetryListener doRetry = new MPageInfoView.RetryListener() {
		@Override
		public void doRetry() {
			initData();
		}
	};

	private void initTitle() {
		mTitle = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitle.initCenterTitle(title);
		mTitle.initLeftButton(mBackString, mBackListener);
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position indexes the same mArrayList that the adapter shows.
			RecommendInfo mAboutInfo = mArrayList.get(position);
			jmupToBrowser(mAboutInfo.link);
		}
	};

	/**
	 * Sends a VIEW intent in the browsable category, so any app that can handle the link's scheme
	 * may open it.
	 */
	public void jmupToBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
}
