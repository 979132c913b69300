/*
 * Decides on start whether this app version has been launched before, sending a first launch to
 * IntroductionActivity and any later launch through the inherited countdown, which ends in
 * loadMain.
 */
package com.raldero.cjx;

import android.content.Intent;

import com.raldero.cjx.main.Main;
import com.lib.activity.BaseOOBEActivity;
import com.lib.utils.PreferencesUtils;

/**
 * 程序启动页  判断是否第一次使用，跳转相应页面
 * */
public class LaunchActivity extends BaseOOBEActivity {
	
	/**
	 * 页面切换
	 * @param mClass 目标页类
	 * */
	private void ChagePage(Class<?> mClass){
		Intent intent = new Intent(LaunchActivity.this, mClass);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 是否第一次启动应用
	 * @return 第一次启动返回true否则返回false
	 * */
	private boolean isFirst(){
		int result = PreferencesUtils.getIntPreference(LaunchActivity.this
				, "config", AppApplication.mVersionName + "isfirst", 1);
		// The default 1 is returned when the key is absent, and only IntroductionActivity writes
		// 2.
		return result == 1;
	}
	
	@Override
	public void initLogSystem() {
	}

	@Override
	public void initBackgroundImageResources() {
		backGroundResourceId = R.drawable.launchbg;
	}

	@Override
	public void initNext() {
		// Finishing in ChagePage keeps this screen out of the back stack.
		if(isFirst()){
			//第一次启动
			ChagePage(IntroductionActivity.class);
		} else {
			//非第一次启动
			OpenCountDown();
		}
		
	}

	@Override
	public void loadStartHelp() {
	}

	@Override
	public void loadMain() {
		ChagePage(Main.class);
	}

}
