/*
 * Shows the user agreement screen: a fixed agreement text in the activity_argeement layout, an
 * optional background, and a title bar with a back button that closes the screen. There is no
 * subclass hook before the views are built, so mTitle and mLayoutBG must be set before
 * super.onCreate, for example in field initializers.
 */
package com.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;

public abstract class BaseAgreement extends BaseActivity {

	protected int mLayoutBG = 0; // 背景图

	public String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must come first because the title bar is only found after setContentView has
		// loaded the layout.
		initUI();
		initTitle();
	}

	private void initUI() {
		this.setContentView(R.layout.activity_argeement);

		TextView startView = (TextView) findViewById(R.id.argeement_start);
		startView.setText(getString(R.string.argeement_value1)
				+ "本应用(m.xingtu.example)所提供的各项服务的所有权和运作权均归示例互联网信息服务有限公司（以下简称“星途网”）所有。星途网旗下任意应用一次注册即可直接登录其它产品”。打通帐号可以为用户提供更便捷、更高效、更顺畅的体验，免去多次注册流程，登录即可查看、收藏、下载、上传等多种操作。");
		// 背景图片
		if (mLayoutBG != 0) {
			LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout_agreement);
			layout1.setBackgroundDrawable(getResources().getDrawable(mLayoutBG));
		}
	}

	private void initTitle() {
		// A title left unset or judged empty by StringUtils.isNull falls back to the default
		// agreement title.
		if (StringUtils.isNull(mTitle)) {
			mTitle = "用户使用协议";
		}
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(mTitle);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}

	private View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
