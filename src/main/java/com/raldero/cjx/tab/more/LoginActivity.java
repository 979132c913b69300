/*
 * Signs the user in, either with phone and password, or through UMSnsService OAuth followed by a
 * login with the returned open id. Password login runs checkLoginInfo and then LoginManager.login.
 * OAuth login stores the bind type in handleShare, reads the open id in the callback and calls
 * login3, which may ask for a nickname; showNickDialog collects it and setNick retries login3 with
 * it. Every successful path sets RESULT_OK and finishes, which MoreActivity treats as the cue to
 * open the user center.
 */
package com.raldero.cjx.tab.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.raldero.cjx.R;
import com.raldero.cjx.parameters.MThirdNameParameters;
import com.raldero.cjx.util.LoginManager;
import com.raldero.cjx.util.MTextWatcher;
import com.lib.activity.BaseActivity;
import com.lib.engine.render.dialog.MCustomDialog;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.utils.StringUtils;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

/**
 * 用户登陆界面
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText mPhone, mPwd; // 登录账号、密码

	private CheckBox mPwdVisiable;

	private LinearLayout mForgetPwd;
	private Button mLogin;

	private MCustomDialog mCustomDialog;
	private EditText inputMessage;

	/**
	 * Open id, bind type and nickname persist across the OAuth callback, the nickname dialog and
	 * setNick, so a retry reuses the same account.
	 */
	private String mOpenId;
	private String mBindType;
	private String mThirdName;


	View.OnClickListener mForgetPwdListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RechargeActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener doBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	View.OnClickListener mRegisterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 如果用户没注册,则有注册入口
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
		}
	};

	CompoundButton.OnCheckedChangeListener mPwdVisiableListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A null transformation shows the password as plain text. After either change, the
			// cursor is moved back to the end of the text.
			if (isChecked) {
				mPwd.setTransformationMethod(null);
				mPwd.setSelection(mPwd.length());
			} else {
				mPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				mPwd.setSelection(mPwd.length());
			}

		}
	};

	View.OnClickListener mLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Invalid input stops here with a toast from checkLoginInfo, and no login request is
			// made.
			if (checkLoginInfo()) {
				LoginManager.getInstance(LoginActivity.this).login(
						mPhone.getText().toString(), mPwd.getText().toString(),
						new LoginManager.LoginListener() {

							@Override
							public void isLogin(boolean islogin) {
								if(islogin){
									MToastDialog.showMsg(LoginActivity.this,"登录成功");
									LoginActivity.this.setResult(RESULT_OK);
									LoginActivity.this.finish();
								}else{
									MToastDialog.showMsg(LoginActivity.this,"用户名或密码错误，请重试");
								}
							}

							// Left empty here; only the third-party paths show a nickname prompt.
							@Override
							public void setNickName() {

							}
						});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}

	private void initUI() {
		initTitle();

		mPhone = (EditText) findViewById(R.id.phone);

		mPwd = (EditText) findViewById(R.id.password);

		mPwdVisiable = (CheckBox) findViewById(R.id.login_password_visiable);
		mPwdVisiable.setOnCheckedChangeListener(mPwdVisiableListener);

		mForgetPwd = (LinearLayout) findViewById(R.id.login_forget_pwd);
		mForgetPwd.setOnClickListener(mForgetPwdListener);

		mLogin = (Button) findViewById(R.id.login_submit);
		mLogin.setOnClickListener(mLoginListener);

	}


	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.login);
		mTitleBarView.initLeftButton(R.string.app_back, doBack);
		mTitleBarView.initRightButton(R.string.register, mRegisterListener);
	}

	/**
	 * Returns false with one toast for the first problem found: an empty phone field, or else a
	 * password shorter than six characters. So "abc12" (5 characters) fails and "abc123" passes;
	 * the phone is not checked beyond emptiness.
	 */
	protected boolean checkLoginInfo() {
		boolean flag = true;

		// 用户名
		if (StringUtils.isNull(mPhone.getText().toString())) {
			flag = false;
			MToastDialog.showMsg(this,
					getString(R.string.register_username_cantnull));
		} else if (mPwd.getText().toString().length() < 6) {
			flag = false;
			MToastDialog.showMsg(this,
					getString(R.string.register_pwd_less_than_6));
		}

		return flag;
	}
	/**
	 * The bind type must be stored before the OAuth call, because onComplete passes it to login3.
	 * Views with other ids fall through and do nothing.
	 */
	public void handleShare(View v) {
		switch (v.getId()){

		case R.id.share_sina_count:
			mBindType = "sinaweibo";
			UMSnsService.oauthSina(this, listener);
			break;
		case R.id.share_qq_count:
			mBindType="qqweibo";
			UMSnsService.oauthTenc(this, listener);
			break;
		}

	}

	private final UMSnsService.OauthCallbackListener listener = new UMSnsService.OauthCallbackListener() {
		@Override
		public void onError(UMSNSException e, UMSnsService.SHARE_TO platform) {
			// SINA and TENC get their own message; any other platform gets the third one.
			if(platform == UMSnsService.SHARE_TO.SINA){
				MToastDialog.showMsg(LoginActivity.this, "新浪授权失败");
			} else  if(platform == UMSnsService.SHARE_TO.TENC){
				MToastDialog.showMsg(LoginActivity.this, "腾讯授权失败");
			}else {
				MToastDialog.showMsg(LoginActivity.this, "人人授权失败");
			}

		}
		@Override
		public void onComplete(Bundle values, UMSnsService.SHARE_TO platform) {
			// An empty open id means the account was authorized but cannot be used to log in, so
			// the user is only told it works for sharing.
			mOpenId =UMSnsService.getUserAuthinfo(LoginActivity.this, platform);
			if (StringUtils.isNull(mOpenId)) { 
				MToastDialog.showMsg(LoginActivity.this, "授权成功,目前只能用于分享,未使用此账户登录到‘车讯后台’");
			}else{	
				// The first attempt sends an empty nickname. If LoginManager calls setNickName,
				// the dialog collects one and setNick tries again.
				LoginManager.getInstance(LoginActivity.this).login3(mOpenId,mBindType,"",new LoginManager.LoginListener() {
					@Override
					public void isLogin(boolean islogin) {
						if(islogin){
							MToastDialog.showMsg(LoginActivity.this,"登录成功");
							LoginActivity.this.setResult(RESULT_OK);
							LoginActivity.this.finish();
						}else{
							MToastDialog.showMsg(LoginActivity.this,"登录失败");
						}
					}

					@Override
					public void setNickName() {
						showNickDialog();
					}
				});
			}
		}
	};

	/**
	 * The dialog and its input field are built once and reused on later prompts; the MTextWatcher
	 * is built with 15 and the input field.
	 */
	private void showNickDialog() {
		if(mCustomDialog == null){
			mCustomDialog = new MCustomDialog(this, new MThirdNameParameters(this));
			inputMessage = mCustomDialog.getInputMessage();
			inputMessage.setHint(R.string.input_nick);
			inputMessage.addTextChangedListener(new MTextWatcher(15, inputMessage));
		}
		mCustomDialog.show();
	}
	
	/**
	 * inputMessage is assigned only in showNickDialog, so this must run after the dialog has been
	 * created. A further setNickName callback shows the same dialog again.
	 */
	public void setNick() {
		mThirdName = inputMessage.getText().toString();
		LoginManager.getInstance(LoginActivity.this).login3(mOpenId,mBindType,mThirdName,new LoginManager.LoginListener() {
			@Override
			public void isLogin(boolean islogin) {
				if(islogin){
					MToastDialog.showMsg(LoginActivity.this,"登录成功");
					LoginActivity.this.setResult(RESULT_OK);
					LoginActivity.this.finish();
				}else{
					MToastDialog.showMsg(LoginActivity.this,"登录失败");
				}
			}

			@Override
			public void setNickName() {
				showNickDialog();
			}
		});
	}
	
}
