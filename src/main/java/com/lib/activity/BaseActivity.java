/*
 * Base activity for the library's screens: it hides the soft keyboard on create, reports resume
 * and pause to the Umeng analytics agent, and records the started activity's class name in
 * BaseApplication. It wires Umeng update checks through two listeners that share showUpdateInfo,
 * one quiet and one that toasts each outcome, plus a download listener. Shake handling is optional
 * and tied to onStart and onStop through the shared detector in BaseApplication. pulishTask hands
 * work to the shared IOManager.
 */
package com.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.common.R;
import com.lib.BaseApplication;
import com.lib.engine.base.Task;
import com.lib.engine.io.IOManager;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.utils.ShakeDetector;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class BaseActivity extends Activity implements ShakeDetector.OnShakeListener {

	/**
	 * Read in onStart and onStop, so it must be set before onStart (for example in onCreate) to
	 * register with the shake detector.
	 */
	public boolean SupportShakeDetector = false;// 是否支持摇一摇响应

	/**
	 * Passes false, so an automatic check only shows the dialog when an update exists and stays
	 * silent otherwise.
	 */
	public UmengUpdateListener mAutoUpdateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int mUpdateResponse,
				UpdateResponse mUpdateInfo) {
			showUpdateInfo(false, mUpdateResponse, mUpdateInfo);
		}
	};
	/**
	 * Passes true, so a user-started check also toasts "latest version", "no wifi" or "time out".
	 */
	public UmengUpdateListener mManualUpdateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int mUpdateResponse,
				UpdateResponse mUpdateInfo) {
			showUpdateInfo(true, mUpdateResponse, mUpdateInfo);
		}
	};

	public UmengDownloadListener mDownloadListener = new UmengDownloadListener() {
		@Override
		public void OnDownloadEnd(int result) {
			// Only codes 1 and 2 show a message; any other result code ends the download silently.
			if (result == 1) {
				MToastDialog.showMsg(BaseActivity.this,
						getString(R.string.download_sucess));
			} else if (result == 2) {
				MToastDialog.showMsg(BaseActivity.this,
						getString(R.string.download_fail));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏输入法
		hideInputMethod(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册摇一摇响应
		if (SupportShakeDetector) {
			openShakeDetector();
		}
		// Overwritten by every activity that reaches onStart, so the static field names the one
		// started most recently.
		BaseApplication.mCurActivity = getComponentName().getClassName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销摇一摇响应
		if (SupportShakeDetector) {
			closeShakeDetector();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 隐藏输入法
	 */
	protected void hideInputMethod(View view) {
		// With a view, hides the keyboard now for that view's window; with null, sets the window
		// mode so the keyboard stays hidden when the window shows, which is what onCreate uses.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * 手动检查更新
	 */
	public void initManualUpdate() {
		// Same setup as initUpdate; only the listener differs, and that choice decides whether "no
		// update" and error results are shown to the user.
		initUpdateInfo();
		UmengUpdateAgent.setUpdateListener(mManualUpdateListener);
	}

	/**
	 * 自动检查更新
	 */
	protected void initUpdate() {
		initUpdateInfo();
		UmengUpdateAgent.setUpdateListener(mAutoUpdateListener);
	}

	/**
	 * 初始化更新信息
	 */
	private void initUpdateInfo() {
		// 检测是否更新
		UmengUpdateAgent.update(this);
		// 是否自动
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// 下载监听
		UmengUpdateAgent.setOnDownloadListener(mDownloadListener);
		// 是否仅在WIFI获取更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}

	private void showUpdateInfo(boolean isShowInfos, int mUpdateResponse,
			UpdateResponse mUpdateInfo) {
		// Code 0 always opens the update dialog; codes 1, 2 and 3 only toast when isShowInfos is
		// true, and any other code does nothing.
		switch (mUpdateResponse) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(BaseActivity.this, mUpdateInfo);
			break;
		case 1:// has no update
			if (isShowInfos) {
				MToastDialog.showMsg(BaseActivity.this,
						getString(R.string.latest_version));
			}
			break;
		case 2: // none wifi
			if (isShowInfos) {
				MToastDialog.showMsg(BaseActivity.this,
						getString(R.string.no_wifi_only_update_wifi));
			}
			break;
		case 3: // time out
			if (isShowInfos) {
				MToastDialog.showMsg(BaseActivity.this,
						getString(R.string.update_time_out));
			}
			break;
		}
	}

	protected void initTitleBarTitle(TextView mTextView, int resId) {
		if (mTextView != null) {
			mTextView.setText(resId);
		}
	}

	protected void initTitleBarTitle(TextView mTextView, String title) {
		if (mTextView != null) {
			mTextView.setText(title);
		}
	}

	protected void initTitleBarButton(TextView mTextView, int resId,
			View.OnClickListener mClickListener) {
		if (mTextView != null) {
			// Makes a hidden button visible before giving it text, so a layout can keep title bar
			// buttons hidden until a screen sets them up.
			if (mTextView.getVisibility() != View.VISIBLE) {
				mTextView.setVisibility(View.VISIBLE);
			}
			mTextView.setText(resId);
			// A null listener leaves any listener already on the view in place.
			if (mClickListener != null) {
				mTextView.setOnClickListener(mClickListener);
			}
		}
	}

	/**
	 * 注册摇一摇响应
	 */
	public void openShakeDetector() {
		if (BaseApplication.mShakedetector != null) {
			BaseApplication.mShakedetector.registerOnShakeListener(this);
		}
	}

	/**
	 * 注销摇一摇响应
	 */
	public void closeShakeDetector() {
		if (BaseApplication.mShakedetector != null) {
			BaseApplication.mShakedetector.unregisterOnShakeListener(this);
		}
	}

	/**
	 * 摇一摇响应方法
	 */
	@Override
	public void onShake() {
		// Unregisters on the first shake, so each activity reacts at most once until it registers
		// again in its next onStart.
		closeShakeDetector();
	}

	private IOManager mIOManager = null;

	/**
	 * 提交异步任务
	 */
	public void pulishTask(Task t) {
		// The IOManager singleton is fetched on the first call and cached for later calls.
		if (mIOManager == null) {
			mIOManager = IOManager.getInstance();
		}
		mIOManager.addTask(t);
	}
}
