/*
 * Hosts the settings menu: onClick routes each row's view id to a method that opens a screen or
 * acts directly. The user center is gated on login. When signed out, user_center opens
 * LoginActivity for a result, and onActivityResult opens UserCenterActivity once that returns
 * RESULT_OK. clear_cache shows a progress dialog, clears the web image cache after a delay and
 * reports the outcome.
 */
package com.raldero.cjx.tab.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.raldero.cjx.R;
import com.raldero.cjx.util.C;
import com.raldero.cjx.util.LoginManager;
import com.lib.activity.BaseActivity;
import com.lib.cache.WebImageCache;
import com.lib.engine.render.dialog.MCustomDialog;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.view.MTitleBarView;

public class MoreActivity extends BaseActivity {

	/**
	 * Created lazily on the first clear_cache call, bound to that call's thread.
	 */
	private Handler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.activity_more);
		
		initTitle();
	}
	
	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.main_more_title);
	}
	
	public void user_center() {
		if(!LoginManager.getInstance(this).isLogin()){
			Intent intent = new Intent(MoreActivity.this,LoginActivity.class);
			startActivityForResult(intent, C.REQUEST_CODE_LOGIN);
		}else{
			Intent intent = new Intent(this, UserCenterActivity.class);
			startActivity(intent);
		}
	}
	
	public void clear_cache() {
		if(mHandler == null){
			mHandler = new Handler();
		}
		// A new dialog is made per call, so the Runnable dismisses exactly the one shown with it.
		final MCustomDialog progressDialog = new MCustomDialog(this, new MClearCacheParameters(this));
		// The dialog is shown right after posting, and the clearing itself runs 3500 ms later on
		// the handler's thread. The boolean from WebImageCache.clearCache picks the success or
		// failure toast, and then the dialog is dismissed.
		mHandler.postDelayed(new Runnable() {           
		    public void run() {    
		    	boolean clearResult = WebImageCache.clearCache(MoreActivity.this);
				MToastDialog.showMsg(MoreActivity.this, clearResult ? getString(R.string.main_more_clear_cache_success) : getString(R.string.main_more_clear_cache_failed));
				progressDialog.dismiss();
		    }    
		}, 3500);
		progressDialog.show();
	}
	
	public void setting_check_new_version() {
		MToastDialog.showMsg(this, getString(R.string.update_check_tip));
		// The toast appears first, then the update check from the base class starts.
		initManualUpdate();
	}
	
	public void about() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	
	public void authorize() {
		Intent intent = new Intent(this, AccountAuthorPage.class);
		startActivity(intent);
}
	
	public void hot_recommend() {
		Intent intent = new Intent(this, HotRecommendActivity.class);
		// The title travels under "activity_title", which HotRecommendActivity.initInfo reads, as
		// AgreementActivity does for its own title.
		intent.putExtra("activity_title", "热门应用推荐");
		startActivity(intent);
	}
	
	public void agreement() {
		Intent intent = new Intent(this, AgreementActivity.class);
		intent.putExtra("activity_title", "用户使用协议");
		startActivity(intent);
	}
	
	public void feedBackSuggestion() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Leaving LoginActivity by its back button sets no result, so nothing opens.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case C.REQUEST_CODE_LOGIN:
				Intent intent = new Intent(MoreActivity.this, UserCenterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		} 
	}
	
	/**
	 * Any id outside these seven rows is ignored.
	 */
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.usercenter){
			user_center();
		} else if (vId == R.id.clearCache) {
			clear_cache();
		} else if (vId == R.id.authorize) {
			authorize();
		} else if (vId == R.id.hotRecommend) {
			hot_recommend();
		} else if (vId == R.id.agreement) {
			agreement();
		} else if (vId == R.id.feedBackSuggestion) {
			feedBackSuggestion();
		} else if (vId == R.id.about) {
			about();
		} 
	}
}
