/*
 * Lets the user link microblog accounts through UMSnsService OAuth from three rows: sina, qq and
 * renren. onCreate sets the layout. initUI then gives the title bar a back button and registers
 * this activity as the click listener of each row. onClick picks the OAuth call by the clicked
 * view's id.
 */
package com.raldero.cjx.tab.more;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.raldero.cjx.R;
import com.lib.activity.BaseActivity;
import com.lib.engine.render.view.MTitleBarView;
import com.umeng.api.sns.UMSnsService;

/**
 * 第三方微博认证界面
 * 
 */
public class AccountAuthorPage extends BaseActivity implements
		android.view.View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist while the base
		// class's onCreate runs.
		setContentView(R.layout.accountauthor_page);
		super.onCreate(savedInstanceState);
		initUI();   
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AccountAuthorPage.this.finish();
		}
	};

	private LinearLayout sina, qq, renren;

	public void initUI() {
		initTitle();

		sina = (LinearLayout) findViewById(R.id.sina);
		sina.setOnClickListener(this);
		qq = (LinearLayout) findViewById(R.id.qq);
		qq.setOnClickListener(this);
		renren = (LinearLayout) findViewById(R.id.renren);
		renren.setOnClickListener(this);
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.binding_blog);
		mTitleBarView.initLeftButton(R.string.app_back, backListener);
	}

	@Override
	public void onClick(View v) {
		// Each row is matched by comparing ids. Passing null as the listener means no callback is
		// handed over to report the result back here.
		int vId = v.getId();
		if (vId == sina.getId()) {
			UMSnsService.oauthSina(this, null);
		} else if (vId == qq.getId()) {
			UMSnsService.oauthTenc(this, null);
		} else if (vId == renren.getId()) {
			UMSnsService.oauthRenr(this, null);
		}
	}
}
