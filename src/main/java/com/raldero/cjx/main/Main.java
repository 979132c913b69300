/*
 * Home screen that builds the title bar and the voice search bar, then runs initUpdate. A
 * non-empty search opens MainSearchResult with the query. The tab shortcuts store a tab index in
 * the application object and then open MainTabFrame, which reads that index to pick its first tab.
 * The back key opens the exit confirmation dialog instead of leaving.
 */
package com.raldero.cjx.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.raldero.cjx.R;
import com.lib.BaseApplication;
import com.lib.activity.BaseActivity;
import com.lib.engine.render.dialog.MCustomDialog;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.engine.render.view.MVoiceSearchBar;
import com.lib.utils.StringUtils;

public class Main extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initTitle();
		initSearchBar();
		initUpdate();
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.app_name);
	}

	private void initSearchBar() {
		MVoiceSearchBar mVoiceSearchBar = (MVoiceSearchBar) findViewById(R.id.mVoiceSearchBar);
		mVoiceSearchBar.setSearchListener(new mSearchListener());
		mVoiceSearchBar.setEditTextHit(R.string.main_search_content_hit);
	}

	private class mSearchListener implements MVoiceSearchBar.SearchListener {
		@Override
		public void search(View view, String searchContend) {
			hideInputMethod(view);
			// Empty input only shows a toast and starts nothing.
			if (StringUtils.isNull(searchContend)) {
				MToastDialog.showMsg(Main.this, getString(R.string.search_content_empty));
			} else {
				Intent intent = new Intent(Main.this, MainSearchResult.class);
				// MainSearchResult reads the query back under this same "search_value" key.
				intent.putExtra("search_value", searchContend);
				Main.this.startActivity(intent);
			}
		}

		@Override
		public void clear(View view) {
			hideInputMethod(view);
		}
	}

	public void toTabFrame(View v) {
		int vId = v.getId();
		// An unmatched view id keeps index 0.
		int index = 0;
		switch (vId) {
		case R.id.main_tab_upload:
			index = 1;
			break;
		case R.id.main_tab_top:
			index = 2;
			break;
		case R.id.main_tab_rcommend:
			index = 3;
			break;
		case R.id.main_tab_more:
			index = 4;
			break;
		default:
			break;
		}
		// The index must be stored before the activity starts, because MainTabFrame.initTab reads
		// it through getCurIndex when it is created.
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.setCurIndex(index);
		Intent intent = new Intent(this, MainTabFrame.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the key does not stack dialogs. Returning true
		// consumes the press so the activity stays open, and any other key reports false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new MCustomDialog(this, new MExitParameters()).show();
			return true;
		}
		return false;
	}
}
