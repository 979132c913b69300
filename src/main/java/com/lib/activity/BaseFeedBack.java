/*
 * Feedback screen: the user types text, and the submit button sends it with a GET request to a URL
 * and parameter set that the subclass supplies in initSubmitAction. The submitIng flag, shared by
 * the click handler and the request callbacks, lets only one submission run at a time. A
 * successful send closes the screen, and a failure leaves the text so the user can try again.
 */
package com.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.R;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.io.RequestParams;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;

public abstract class BaseFeedBack extends BaseActivity {

	private EditText mEditText;

	public RequestParams feed_back_params;
	public String feed_back_url;

	protected int mLayoutBG = 0; // 背景图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();

		// Runs after initUI, so the subclass can use the views, and before the check below, which
		// needs feed_back_url and feed_back_params to be set.
		initSubmitAction();

		// If either value is missing the screen toasts a message and finishes, because doSubmit
		// writes into feed_back_params and requests feed_back_url.
		if (feed_back_url == null || feed_back_params == null) {
			MToastDialog.showMsg(BaseFeedBack.this, "请初始化反馈地址和参数");
			finish();
		}
		// 设置背景图
		if (mLayoutBG != 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_feebback);
			layout.setBackgroundDrawable(getResources().getDrawable(mLayoutBG));
		}
	}

	public abstract void initSubmitAction();

	public void initUI() {
		setContentView(R.layout.activity_feeb_back);
		mEditText = (EditText) findViewById(R.id.feed_back_content);
		initTitle();
	}

	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.more_feeb_back_title);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
		mTitleBarView.initRightButton(R.string.app_submit, doSubmit);
	}

	private View.OnClickListener doSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A second tap while a request is in flight only repeats the "sending" toast instead
			// of sending again.
			if (submitIng) {
				MToastDialog
						.showMsg(BaseFeedBack.this,
								getString(R.string.more_feeb_back_start));
			} else {
				submitIng = true;
				hideInputMethod(mEditText);
				String content = mEditText.getText().toString();
				if (StringUtils.isNull(content)) {
					MToastDialog.showMsg(BaseFeedBack.this,
							getString(R.string.more_feeb_back_empty));
					// Clears the flag here because no request is made, so the user can type and
					// submit again.
					submitIng = false;
				} else {
					// Writes into the shared params object, so a second attempt replaces the
					// earlier "content" value instead of adding another one.
					feed_back_params.put("content", content);
					// 请求接口
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(feed_back_url, feed_back_params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
									MToastDialog
											.showMsg(
													BaseFeedBack.this,
													getString(R.string.more_feeb_back_start));
								}

								@Override
								public void onSuccess(String content) {
									MToastDialog
											.showMsg(
													BaseFeedBack.this,
													getString(R.string.more_feeb_back_success));
									// Both callbacks clear the flag, so after a failure the button
									// works again; after success the screen finishes.
									submitIng = false;
									// 结束当前页面
									finish();
								}

								@Override
								public void onFailure(Throwable error) {
									MToastDialog
											.showMsg(
													BaseFeedBack.this,
													getString(R.string.more_feeb_back_failed));
									submitIng = false;
								}
							});
				}
			}
		}
	};

	private boolean submitIng = false;

	private View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
