/*
 * Shows the user's uploaded price entries split into three lists by their state, with one list
 * visible at a time. onCreate wires the retry view, title, lists and buttons, then getData fetches
 * the entries with the login token. On success, groupingList appends each entry to the list
 * matching its state, and switchList shows the FINISH list. Each of the three buttons calls
 * switchList, which hides all lists and resets all buttons before showing and highlighting the
 * chosen one. Tapping an entry in any list opens its price details.
 */
package com.raldero.cjx.tab.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.adapter.MUploadListAdapter;
import com.raldero.cjx.model.UpLoadPriceInfo;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.raldero.cjx.util.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lib.activity.BaseActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.view.MPageInfoView;
import com.lib.engine.render.view.MTitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传列表
 */
public class UploadListActivity extends BaseActivity {

	private ListView mListView_finish;//审核通过列表
	private Button mFinsh;
	private ListView mListView_audit;//审核中列表
	private Button mAudit;
	private ListView mListView_notpass;//未通过审核
	private Button mNotPass;
	private TextView mNoti;
		
	private MPageInfoView mPageInfoView;
	/**
	 * These three lists are handed to their adapters in initView and filled by groupingList, which
	 * only ever appends to them.
	 */
	private List<UpLoadPriceInfo> mFinshList = new ArrayList<UpLoadPriceInfo>();
	private List<UpLoadPriceInfo> mAuditList = new ArrayList<UpLoadPriceInfo>();
	private List<UpLoadPriceInfo> mNotPassList = new ArrayList<UpLoadPriceInfo>();
	private AsyncHttpClient mClient = new AsyncHttpClient();
	
	
	private MUploadListAdapter mFinishAdapter;
	private MUploadListAdapter mAuditAdapter;
	private MUploadListAdapter mNotAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		initPageInfo();
		initTitle();
		initView();
		getData();
	}
	
	View.OnClickListener mChangeListListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if (id == R.id.upload_finish) {
				switchList(FINISH);
			} else if (id == R.id.upload_audit) {
				switchList(AUDIT);
			} else if (id == R.id.upload_notpass) {
				switchList(NOTPASS);
			}
		}
	};
	
	/**
	 * The state values compared in groupingList are FINISH 1, AUDIT 2 and NOTPASS 3; switchList
	 * uses the same values to pick a list.
	 */
	private static final int AUDIT = 2;
	private static final int FINISH = 1;
	private static final int NOTPASS = 3;
	
	//重试加载数据
	private MPageInfoView.RetryListener doRetry=new MPageInfoView.RetryListener() {
		
		@Override
		public void doRetry() {
			// Retry reruns the whole fetch, so the loading page appears again before the result.
			getData();
		}
	};
	
	//获取已上传列表
	private void getData() {
		// The current login token from LoginManager is sent as a query parameter.
		String url = "https://api.tool.carsite.example/mobile/downMyUploadList.do?userToken="+LoginManager.getInstance(this).getUserToken();
		mClient.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				mPageInfoView.showLoadingPage();
			}
			
			@Override
			public void onSuccess(String content) {
				// A null from parseUploadInfo shows the error page with retry instead of the
				// lists. This happens on malformed JSON, or on an empty body, since Gson returns
				// null for empty input.
				mPageInfoView.hideLoadingInfo();
				
				List<UpLoadPriceInfo> mList = parseUploadInfo(content);
				if (mList == null) {
					mPageInfoView.showLoadingError();
					return;
				}
				groupingList(mList);
				// After each successful load, the FINISH list is the one shown first.
				switchList(FINISH);
			}
			
			@Override
			public void onFailure(Throwable error) {
				mPageInfoView.showLoadingError();
			}
			
		});
	}
	
	//将List分组
	private void groupingList(List<UpLoadPriceInfo> mList) {
		// Entries are appended to whatever the lists already hold. An entry whose state is not 1,
		// 2 or 3 goes into no list and is never displayed.
		for(int i=0;i<mList.size();i++){
			UpLoadPriceInfo mObj = mList.get(i);
			if(mObj.state == FINISH){//完成
				mFinshList.add(mObj);
			}else if(mObj.state == AUDIT){//审核中
				mAuditList.add(mObj);
			}else if(mObj.state == NOTPASS){//未通过
				mNotPassList.add(mObj);
			}
		}
	}

	//解析上传列表
	private List<UpLoadPriceInfo> parseUploadInfo(String content) {
		Type type = new TypeToken<List<UpLoadPriceInfo>>(){}.getType();
		Gson gson = new Gson();
		try {
			// The TypeToken keeps the element type of the List that erasure would otherwise lose,
			// so Gson builds UpLoadPriceInfo objects from the JSON array.
			return gson.fromJson(content, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	//初始化列表以及布局
	private void initView() {
		mListView_finish = (ListView) findViewById(R.id.uploadList_finish);
		mListView_audit = (ListView) findViewById(R.id.uploadList_audit);
		mListView_notpass = (ListView) findViewById(R.id.uploadList_notpass);
		
		// Each ListView gets its own adapter built around its own list, but all three share one
		// item listener.
		mFinishAdapter = new MUploadListAdapter(this, mFinshList);
		mListView_finish.setAdapter(mFinishAdapter);
		mListView_finish.setOnItemClickListener(mOnItemClickListener);
		mAuditAdapter = new MUploadListAdapter(this, mAuditList);
		mListView_audit.setAdapter(mAuditAdapter);
		mListView_audit.setOnItemClickListener(mOnItemClickListener);
		mNotAdapter = new MUploadListAdapter(this, mNotPassList);
		mListView_notpass.setAdapter(mNotAdapter);
		mListView_notpass.setOnItemClickListener(mOnItemClickListener);
		
		mFinsh = (Button) findViewById(R.id.upload_finish);
		mFinsh.setOnClickListener(mChangeListListener);
		mAudit = (Button) findViewById(R.id.upload_audit);
		mAudit.setOnClickListener(mChangeListListener);
		mNotPass = (Button) findViewById(R.id.upload_notpass);
		mNotPass.setOnClickListener(mChangeListListener);
		mNoti = (TextView) findViewById(R.id.uploadlist_noti);
	}
	
	
	private void switchList(int state){
		// Every list is first set to GONE and every button to its plain look, so afterwards
		// exactly one list is visible and one button highlighted.
		initViewParams();
		
		ListView tempListView = null;
		MUploadListAdapter tempAdapter = null;
		List<UpLoadPriceInfo> tempList = null;
		Button tempButton = null;
		
		// state must be FINISH, AUDIT or NOTPASS; any other value leaves the temporaries null and
		// the calls below would fail.
		if(state == FINISH){
			tempListView = mListView_finish;
			tempAdapter = mFinishAdapter;
			tempList = mFinshList;
			tempButton = mFinsh;
		}else if(state == AUDIT){
			tempListView = mListView_audit;
			tempAdapter = mAuditAdapter;
			tempList = mAuditList;
			tempButton = mAudit;
		}else if(state == NOTPASS){
			tempListView = mListView_notpass;
			tempAdapter = mNotAdapter;
			tempList = mNotPassList;
			tempButton = mNotPass;
		}
		
		tempListView.setVisibility(View.VISIBLE);
		tempAdapter.refresh(tempList);
		// The empty notice follows the list just shown; for example, switching to an empty AUDIT
		// list shows it even when FINISH has entries.
		setNoti(tempList);
		tempButton.setBackgroundResource(R.drawable.sc_list_hoverbg);
		tempButton.setTextColor(getResources().getColor(R.color.total_price));
	}
	
	private void initViewParams(){
		mListView_audit.setVisibility(View.GONE);
		mListView_notpass.setVisibility(View.GONE);
		mListView_finish.setVisibility(View.GONE);
		
		mFinsh.setBackgroundResource(R.drawable.sc_list_bg);
		mAudit.setBackgroundResource(R.drawable.sc_list_bg);
		mNotPass.setBackgroundResource(R.drawable.sc_list_bg);
		
		mFinsh.setTextColor(getResources().getColor(R.color.black));
		mAudit.setTextColor(getResources().getColor(R.color.black));
		mNotPass.setTextColor(getResources().getColor(R.color.black));
	}
	
	//初始化界面
	private void initPageInfo() {
		mPageInfoView = (MPageInfoView) findViewById(R.id.mPageInfoView);
		mPageInfoView.setRetryListner(doRetry);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void initTitle(){
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.uploadlist_title);
		mTitleBarView.initLeftButton(R.string.app_back, backListener);
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter is read from the clicked list itself, so position indexes that list's
			// own entries whichever of the three was tapped.
			MUploadListAdapter mAdapter = (MUploadListAdapter) parent.getAdapter();
			UpLoadPriceInfo mInfo = (UpLoadPriceInfo) mAdapter.getItem(position);
			Intent intent = new Intent(UploadListActivity.this, PricesDetailsActivity.class);
			// The entry's id is passed to the details screen under the "PriceId" extra.
			intent.putExtra("PriceId", mInfo.id);
			startActivity(intent);
		}
	};
	
	private void setNoti(List<UpLoadPriceInfo> mList){
		// A null or empty list shows the notice, and any entry hides it.
		if(mList == null || mList.size() == 0){
			showNoit();
		}else{
			hideNoti();
		}
	}
	
	private void showNoit(){
		mNoti.setVisibility(View.VISIBLE);
	}
	
	private void hideNoti(){
		mNoti.setVisibility(View.GONE);
	}
}
