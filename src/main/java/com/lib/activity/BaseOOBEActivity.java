/*
 * Splash screen: it shows a full-screen background from a resource id that the subclass sets, and
 * blocks the back key. onCreate calls the subclass hooks for logging, the background id and the
 * next steps in a fixed order. OpenCountDown starts a thread that waits three seconds and then
 * calls loadMain.
 */
package com.lib.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseOOBEActivity extends BaseActivity implements Runnable {

	private static final int OOBE_WAIT_TIMEOUT = 3000;
	/**
	 * Minus one means unset; initBackgroundImageResources runs before initContentView and is where
	 * the subclass must assign the id.
	 */
	protected int backGroundResourceId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLogSystem();
		initBackgroundImageResources();
		initContentView();
		initNext();
	}

	/**
	 * 初始化日志系统
	 */
	public abstract void initLogSystem();

	public abstract void initBackgroundImageResources();

	/**
	 * 用来作其他事情
	 */
	public abstract void initNext();

	public abstract void loadStartHelp();

	private void initContentView() {
		FrameLayout mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Without an id the screen shows a red text asking for the background resource instead of
		// an image.
		if (backGroundResourceId == -1) {
			// 没有设置系统背景
			TextView tip = new TextView(this);
			tip.setTextSize(20);
			tip.setText("请初始化背景资源ID");
			tip.setTextColor(Color.RED);
			tip.setGravity(Gravity.CENTER);
			mFrameLayout.addView(tip);
		} else {
			mFrameLayout.setBackgroundResource(backGroundResourceId);
		}
		setContentView(mFrameLayout);
	}

	public abstract void loadMain();

	@Override
	public void run() {
		try {
			// An interrupted sleep is ignored, so loadMain still runs, and it runs on this
			// background thread rather than the UI thread.
			Thread.sleep(OOBE_WAIT_TIMEOUT);
		} catch (Exception e) {
		}
		loadMain();
	}

	public void OpenCountDown() {
		new Thread(this).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first press of back, so the splash cannot be left before loadMain; other
		// keys return false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 屏蔽返回键
			return true;
		}
		return false;
	}
}
