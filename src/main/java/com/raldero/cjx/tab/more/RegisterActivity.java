/*
 * Registers a new account from a phone number, text-message code, nickname and password. A valid
 * number on the get-code button disables it for 30 seconds via mRunnable and requests a code, and
 * parseCode shows the reply. Submit runs checkRegisterInfo and, only on success, posts the form
 * through the one shared client. The screen closes only when parseRegister recognises the reply as
 * success. The checkbox toggles password masking.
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

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity{
	
	private EditText mPhone;
	private EditText mPwd;
	private CheckBox mPwdVisable;
	private Button mGetCode;
	private EditText mCode;
	private CheckBox userArgement ;
	private Button mSubmit;
	private EditText mNick;
	
	/**
	 * Get-code cool-down in milliseconds; 30000 is 30 seconds.
	 */
	private static final int LAGTIME = 30000;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initUI();
	}
	
	private void initUI(){
		initTitle();
		mPhone = (EditText) findViewById(R.id.register_phone);
		mPwd = (EditText) findViewById(R.id.register_password);
		mGetCode = (Button) findViewById(R.id.register_get_verification_code);
		mGetCode.setOnClickListener(mGetCodeListener);
		mCode = (EditText) findViewById(R.id.register_verification_code);
		mSubmit = (Button) findViewById(R.id.register_submit);
		mSubmit.setOnClickListener(mRegisterListener);
		userArgement = (CheckBox) findViewById(R.id.register_agreement);
		mPwdVisable = (CheckBox) findViewById(R.id.register_password_visiable);
		mPwdVisable.setOnCheckedChangeListener(mPwdVisiableListener);
		mNick = (EditText) findViewById(R.id.register_nick);
	}
	
	CompoundButton.OnCheckedChangeListener mPwdVisiableListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){//显示密码
				mPwd.setTransformationMethod(null);
				// After the masking changes, the cursor is put back at the end of the typed
				// password.
				mPwd.setSelection(mPwd.length());
			}else{//隐藏密码
				mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mPwd.setSelection(mPwd.length());
			}
		}
	};
	
	private void initTitle(){
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.register);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
	}
	
	View.OnClickListener doBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	/**
	 * One client instance serves both the code request and the registration post for the life of
	 * the screen.
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();
	
	View.OnClickListener mGetCodeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//获取验证码
			if(StringUtils.isMobileNO(mPhone.getText().toString())){
			
				mGetCode.setEnabled(false);
				mGetCode.setTextColor(getResources().getColor(R.color.gray));
				// The delay starts when the button is disabled, before the request is sent, so a
				// failed request still leaves the button locked for the full 30 seconds.
				new Handler().postDelayed(mRunnable, LAGTIME);
				
				// Key is an MD5 digest of the phone number joined with a fixed suffix; RegSource 1
				// is sent here and again with the registration form.
				String url = "http://reg.carsite.example/api/GetValidCode.ashx?Phone="+mPhone.getText().toString()+"&Key="+MD5.getMD532(mPhone.getText().toString()+"@YOUR_KEY_SALT")+"&RegSource=1";
				client.get(url, new AsyncHttpResponseHandler(){
					
					@Override
		            public void onStart(){
		                MToastDialog.showMsg(RegisterActivity.this,getString(R.string.request_code));
		            }
					
					@Override
					public void onSuccess(String content) {

						parseCode(content);

					}
					
					@Override
					public void onFailure(Throwable error) {
						MToastDialog.showMsg(RegisterActivity.this, getString(R.string.net_request_error));
					}
				});
			}else{
				MToastDialog.showMsg(RegisterActivity.this, getString(R.string.register_error_phone));
			
			}
		}
	};
		
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			mGetCode.setEnabled(true);
			// Enables the button again after the cool-down and replaces the gray set on click with
			// the brand price colour.
			mGetCode.setTextColor(getResources().getColor(R.color.brand_4s_price_color));
		}
	};
	
	
	View.OnClickListener mRegisterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(checkRegisterInfo()){
				String url = "https://reg.carsite.example/api/MobileRegister2.ashx";
				RequestParams params = new RequestParams();
				params.put("UserName", mPhone.getText().toString());
				params.put("Pwd", mPwd.getText().toString());
				params.put("ValidCode", mCode.getText().toString());
				params.put("NickName", mNick.getText().toString());
				// RegSource is fixed at "1" for every registration sent from this screen.
				params.put("RegSource", "1");
				client.post(url, params, new AsyncHttpResponseHandler(){
					
					@Override
		            public void onStart(){
		                MToastDialog.showMsg(RegisterActivity.this,getString(R.string.registering));
		            }
					
					@Override
					public void onSuccess(String content) {
						// The screen closes only on a recognised success. Any other reply stays
						// visible as a toast, and the form is kept so the user can correct it.
						if(parseRegister(content)){
							finish();
						}
					}
					
					@Override
					public void onFailure(Throwable error) {
						MToastDialog.showMsg(RegisterActivity.this, getString(R.string.net_request_error));
					}
				});
			}
		}
	};
	
	//解析短信验证码
	private void parseCode(String content){
		try {
			// The reply must be a JSON array whose first object holds the message under "0", or
			// else under "1". Parse errors and empty arrays are only printed. An object with
			// neither key produces no toast.
			JSONArray mArray = new JSONArray(content);
			JSONObject json = mArray.getJSONObject(0);
			if(json.has("0")){
				MToastDialog.showMsg(RegisterActivity.this, json.getString("0"));
			}else if(json.has("1")){
				MToastDialog.showMsg(RegisterActivity.this, json.getString("1"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//解析注册返回结果
	private boolean parseRegister(String content){
		// The raw reply is always shown as a toast, success or not. Success is decided by an exact
		// match against one fixed literal, so a reply with extra whitespace or wrapped in JSON
		// counts as failure.
		MToastDialog.showMsg(RegisterActivity.this, content);
		if("\u6ce8\u518c\u6210\u529f".equals(content)){
			return true;
		}
		return false;
	}
	
	//判断注册输入信息是否合法
	protected boolean checkRegisterInfo(){
		boolean result = true;
		// The checks stop at the first failure, so one message appears. The order is: agreement
		// ticked, phone format, non-empty code, non-empty nickname, nickname length from 4 to 14
		// by StringUtils.getStringLength, then a password of at least 6 characters. For example,
		// if everything else is valid and the nickname measures 3, only the nickname error is
		// shown.
		if(!userArgement.isChecked()){
			MToastDialog.showMsg(RegisterActivity.this, getString(R.string.register_agreement_tip));
			result = false;
		}else if(!StringUtils.isMobileNO(mPhone.getText().toString())){
			MToastDialog.showMsg(RegisterActivity.this, getString(R.string.register_error_phone));
			result = false;
		}else if(StringUtils.isNull(mCode.getText().toString())){
			MToastDialog.showMsg(RegisterActivity.this, getString(R.string.register_valid_cant_null));
			result = false;
		}else if(StringUtils.isNull(mNick.getText().toString())){
			MToastDialog.showMsg(RegisterActivity.this, getString(R.string.register_nick_cant_null));
			result = false;
		}else if(StringUtils.getStringLength(mNick.getText().toString())<4 || StringUtils.getStringLength(mNick.getText().toString())>14){
			MToastDialog.showMsg(RegisterActivity.this, getString(R.string.register_nick_error));
			result = false;
		}else if(mPwd.getText().toString().length()<6){
			MToastDialog.showMsg(RegisterActivity.this, getString(R.string.register_pwd_less_than_6));
			result = false;
		}
		return result;
	}
}
