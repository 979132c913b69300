/*
 * Builds a fixed About screen from the activity_about layout: a logo, a version text, the
 * application's version name, a link that starts a manual update check, and a title bar whose back
 * button closes the screen. onCreate calls the subclass hook initVersionInfo before initUI, so
 * values the subclass sets there (logo, version text, background) are in place when the views are
 * filled.
 */
package com.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;
import com.lib.BaseApplication;
import com.lib.engine.render.view.MTitleBarView;

public abstract class BaseAboutActivity extends BaseActivity {

	/**
	 * Set by the subclass in initVersionInfo; initUI then copies it, with about_logo, into the
	 * layout's views.
	 */
	protected String about_version_info;
	protected int about_logo;
	public String mBack;

	/**
	 * Zero keeps the layout's own background; any other value is used as a drawable resource id,
	 * and it must be assigned before initUI runs.
	 */
	protected int mLayoutBG = 0; // 背景图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVersionInfo();
		initUI();
	}

	public void initUI() {
		setContentView(R.layout.activity_about);

		initTitle();

		ImageView versionLogo = (ImageView) findViewById(R.id.about_logo_img);
		versionLogo.setImageResource(about_logo);

		TextView buildInfo = (TextView) findViewById(R.id.about_build_info);
		buildInfo.setText(about_version_info);

		TextView buildNumber = (TextView) findViewById(R.id.about_build_number);
		buildNumber.setText(BaseApplication.mVersionName);

		TextView mCheckNewVersion = (TextView) findViewById(R.id.check_new_version);
		// Starts the manual update check from BaseActivity, which reports every result with a
		// toast rather than staying silent.
		mCheckNewVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查新版本
				initManualUpdate();
			}
		});
		// 设置背景图
		if (mLayoutBG != 0) {
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout_about);
			layout1.setBackgroundDrawable(getResources().getDrawable(mLayoutBG));
		}
	}

	private void initTitle() {
		// Fills mBack before the title bar reads it, so a subclass that overrides setBackString
		// changes the back button label.
		setBackString();
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.about_title);
		mTitleBarView.initLeftButton(mBack, doBack);
	}

	public void setBackString() {
		mBack = getString(R.string.app_back);
	}

	public abstract void initVersionInfo();

	private View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
