/*
 * Shows the picture whose URL arrives as the "picUrl" extra in an MTouchView, which is given the
 * screen's width and height.
 */
package com.raldero.cjx.tab.viewprice;

import android.os.Bundle;

import com.raldero.cjx.R;
import com.lib.activity.BaseActivity;
import com.lib.engine.render.view.MTouchView;

/**
 * 看价格大图界面
 */
public class PricesDetailsBigPicActivity extends BaseActivity {
	public MTouchView mView;
	public String mPicUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_bigpic);
		mPicUrl = getIntent().getStringExtra("picUrl");
		initView();
	}

	private void initView() {
		// 获取屏幕的宽和高
		int screenWith = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mView = (MTouchView) findViewById(R.id.bigpic_view);
		mView.setImageUrl(mPicUrl);
		// This passes the display size in pixels, read from the default display.
		mView.setScreenWH(screenWith, screenHeight);
	}
}
