/*
 * Shows the user-center screen with the signed-in user's name and three actions: log out, open the
 * upload list, and open the favorites list. onCreate calls initUI once. initUI sets the layout,
 * fills in the name from LoginManager, attaches a listener to each row and then sets up the title
 * bar. The title bar's back button only closes the screen.
 */
package com.raldero.cjx.tab.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.util.LoginManager;
import com.lib.activity.BaseActivity;
import com.lib.engine.render.view.MTitleBarView;

public class UserCenterActivity extends BaseActivity {

	private LinearLayout exit_layout;
	private TextView upload, favorite, username;

	/**
	 * Calls LoginManager's exit and then closes the screen. The name field is filled only once, in
	 * initUI, so it would show a stale name if the screen stayed open.
	 */
	View.OnClickListener mExitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 退出登录并关闭页面
			LoginManager.getInstance(UserCenterActivity.this).exit();
			finish();
		}
	};

	View.OnClickListener mFavoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserCenterActivity.this,
					FavoriteActivity.class);
			// FavoriteActivity gets the extra upload_favorite_type with the value favorite. The
			// upload listener opens UploadListActivity and sends no extra.
			intent.putExtra("upload_favorite_type", "favorite");
			startActivity(intent);
		}
	};

	View.OnClickListener mUploadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserCenterActivity.this,
					UploadListActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		// setContentView must run before the findViewById calls below, or they find no views.
		this.setContentView(R.layout.activity_usercenter);
		exit_layout = (LinearLayout) this.findViewById(R.id.exit_layout);
		exit_layout.setOnClickListener(mExitListener);
		username = (TextView) this.findViewById(R.id.usercenter_username);
		// The name is read once, at creation, and is not refreshed when the screen resumes.
		username.setText(LoginManager.getInstance(this).getUserName());
		upload = (TextView) this.findViewById(R.id.usercenter_myupload);
		upload.setOnClickListener(mUploadListener);
		favorite = (TextView) this.findViewById(R.id.usercenter_favorite);
		favorite.setOnClickListener(mFavoriteListener);
		initTitle();
	}

	private View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.usercenter_title);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}
}
