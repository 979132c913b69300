/*
 * Lets the user set a new password for a phone number after confirming a text-message code. A
 * click on the get-code button checks the number, disables that button for 30 seconds through a
 * delayed Runnable, and asks the server to send a code; parseCode then shows the server's message.
 * A click on submit runs checkRechageInfo. Only if that passes does it post the phone number, new
 * password and code, and parseRecharge turns the reply into a toast. The checkbox switches the
 * password field between masked and plain text.
 */
package com.raldero.cjx.tab.more;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.raldero.cjx.R;
import com.lib.activity.BaseActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.io.RequestParams;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.MD5;
import com.lib.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity{
	
	private MTitleBarView mTitle;
	
	private EditText mPhone;
	private EditText mCode;
	private Button mGetCode;
	private EditText mPassWord;
	private CheckBox mPwdVisiable;
	private Button mSubmit;	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		
		initTitle();
		initView();
	}
	
	
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void initTitle(){
		mTitle = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitle.initCenterTitle(R.string.recharge_password);
		mTitle.initLeftButton(R.string.app_back, mBackListener);
	}
	
	private void initView(){
		mGetCode = (Button) findViewById(R.id.forget_get_verification_code);
		mGetCode.setOnClickListener(mGetCodeListener);
		
		mCode = (EditText) findViewById(R.id.forget_verification_code);
		mPhone = (EditText) findViewById(R.id.phone);
		mPassWord = (EditText) findViewById(R.id.recharge_password);
		
		
		mPwdVisiable = (CheckBox) findViewById(R.id.forget_password_visiable);
		mPwdVisiable.setOnCheckedChangeListener(mPwdVisiableListener);
		
		mSubmit = (Button) findViewById(R.id.forget_submit);
		mSubmit.setOnClickListener(mRechargePwdListener);
	}
	
	/**
	 * Cool-down before the get-code button works again, in milliseconds: 30000 ms is 30 seconds.
	 */
	private static final int LAGTIME = 30000;
	
	CompoundButton.OnCheckedChangeListener mPwdVisiableListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){//显示密码
				mPassWord.setTransformationMethod(null);
				// After the masking changes, the cursor is placed at the end of what the user has
				// typed, in both branches.
				mPassWord.setSelection(mPassWord.length());
			}else{//隐藏密码
				mPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mPassWord.setSelection(mPassWord.length());
				
			}
		}
	};
	
	View.OnClickListener mGetCodeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//获取验证码
			if(StringUtils.isMobileNO(mPhone.getText().toString())){
				// The button stays disabled for the full LAGTIME whether the request succeeds or
				// fails; only mRunnable enables it again.
				mGetCode.setEnabled(false);
				mGetCode.setTextColor(getResources().getColor(R.color.gray));
				// The Handler is created in the click callback on the main thread, so mRunnable
				// also runs there and may change the button.
				new Handler().postDelayed(mRunnable, LAGTIME);
				
				AsyncHttpClient client = new AsyncHttpClient();
				// The Key parameter is an MD5 digest of the phone number joined with a fixed
				// suffix, so it differs for every number sent.
				String url = "http://reg.carsite.example/api/GetValidCode.ashx?Phone="+mPhone.getText().toString()+"&Key="+MD5.getMD532(mPhone.getText().toString()+"@YOUR_KEY_SALT")+"&RegSource=1";
				client.get(url, new AsyncHttpResponseHandler(){
					
					@Override
		            public void onStart(){
		                MToastDialog.showMsg(RechargeActivity.this,getString(R.string.request_code));
		            }
					
					@Override
					public void onSuccess(String content) {
						parseCode(content);
					}
					
					@Override
					public void onFailure(Throwable error) {
						MToastDialog.showMsg(RechargeActivity.this, getString(R.string.net_request_error));
					}
				});
			}else{
				// An invalid number only shows the phone error; it starts neither the cool-down
				// nor a request.
				MToastDialog.showMsg(RechargeActivity.this, getString(R.string.register_error_phone));
			}
		}
	};
		
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Undoes the disabled look, replacing the gray set on click with black.
			mGetCode.setEnabled(true);
			mGetCode.setTextColor(getResources().getColor(R.color.black));
		}
	};

	
	View.OnClickListener mRechargePwdListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing is sent unless every check passes; when checkRechageInfo returns false it
			// has already shown the reason.
			if(checkRechageInfo()){
				AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
				String url = "https://reg.carsite.example/api/MobileResetPwd.ashx";
				RequestParams params = new RequestParams();
				params.put("UserName", mPhone.getText().toString());
				params.put("NewPwd", mPassWord.getText().toString());
				params.put("ValidCode", mCode.getText().toString());
				mAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						parseRecharge(content);
					}
					
					@Override
					public void onFailure(Throwable error) {
						MToastDialog.showMsg(RechargeActivity.this, getString(R.string.net_request_error));
					}
				});
			}
		}
	};
	
	
	
	private void parseCode(String content){
		try {
			// The reply must be a JSON array whose first object holds the message under key "0" or
			// key "1". An empty array or malformed text throws JSONException, which is only
			// printed, so the user sees no toast. An object with neither key also shows nothing.
			JSONArray mArray = new JSONArray(content);
			JSONObject json = mArray.getJSONObject(0);
			if(json.has("0")){
				MToastDialog.showMsg(RechargeActivity.this, json.getString("0"));
			}else if(json.has("1")){
				MToastDialog.showMsg(RechargeActivity.this, json.getString("1"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkRechageInfo(){
		boolean result = true;
		
		// The checks run in order and stop at the first failure, so only one message appears:
		// phone format, then a non-empty code, then a password of at least 6 characters. For
		// example, a valid phone, a code and "abc12" fail only the last check.
		if(!StringUtils.isMobileNO(mPhone.getText().toString())){
			MToastDialog.showMsg(RechargeActivity.this, getString(R.string.register_error_phone));
			result = false;
		}else if(StringUtils.isNull(mCode.getText().toString())){
			MToastDialog.showMsg(RechargeActivity.this, getString(R.string.register_valid_cant_null));
			result = false;
		}else if(mPassWord.getText().toString().length()<6){
			MToastDialog.showMsg(RechargeActivity.this, getString(R.string.register_pwd_less_than_6));
			result = false;
		}
		
		return result;
	}
	
	private boolean parseRecharge(String content){
		boolean result = false;
		
		try {
			JSONArray mArray = new JSONArray(content);
			JSONObject mObject = mArray.getJSONObject(0);
			// Key "2" marks success, and its text is shown. Otherwise the text under "1" is shown.
			// If "1" is also absent, getString throws and the catch below shows the network error
			// instead.
			if(mObject.has("2")){
				MToastDialog.showMsg(RechargeActivity.this, mObject.getString("2"));
				result = true;
			}else{
				MToastDialog.showMsg(RechargeActivity.this, mObject.getString("1"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MToastDialog.showMsg(RechargeActivity.this, getString(R.string.net_request_error));
		}
		
		return result;
	}

}
