/*
 * Keeps the signed-in user's fields in one process-wide instance. They are filled from preferences
 * stored under USERINFO on first access, and from the server's JSON reply after a successful
 * login. getInstance builds the instance once through init, which restores the saved fields only
 * when a token was stored. login and login3 send an asynchronous request; on success parseLogin
 * writes the fields, then the session is flagged, persisted by saveInfo, and the listener is told.
 * exit blanks both the stored values and the fields.
 */
package com.raldero.cjx.util;

import android.content.Context;
import android.net.Uri;

import com.raldero.cjx.R;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.io.RequestParams;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.utils.PreferencesUtils;
import com.lib.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	/**
	 * These keys live under the USERINFO store; init, saveInfo and exit must all use the same set.
	 */
	public static final String KEY_BINDTYPE = "bind_type";
	public static final String KEY_USERNAME = "user_name";
	public static final String KEY_PHONE = "user_phone";
	public static final String KEY_EMAIL = "user_email";
	public static final String KEY_USERTOKEN = "user_token";
	public static final String KEY_USERID = "user_id";
	public static final String USERINFO = "user_info";

	private String userName;
	private String userID;
	private String phone;
	private String userToken;
	private String bindType;
	private String userEmail;
	// 表示当前是否已登录
	private boolean isLogin = false;

	private static LoginManager mInstance = null;

	private Context context;

	/**
	 * Synchronized so that concurrent first calls build only one instance. The context from the
	 * first call is kept, and later context arguments are ignored.
	 */
	public static final synchronized LoginManager getInstance(Context context) {
		if (mInstance == null) {
			init(context);
		}
		return mInstance;
	}

	private static void init(Context context) {
		mInstance = new LoginManager();
		mInstance.context = context;
		String nickname = PreferencesUtils.getStringPreference(context,
				USERINFO, KEY_USERNAME, "");
		String usertoken = PreferencesUtils.getStringPreference(context,
				USERINFO, KEY_USERTOKEN, "");
		String userId = PreferencesUtils.getStringPreference(context, USERINFO,
				KEY_USERID, "");
		String phone = PreferencesUtils.getStringPreference(context, USERINFO,
				KEY_PHONE, "");
		String userEmail = PreferencesUtils.getStringPreference(context,
				USERINFO, KEY_EMAIL, "");
		String bindType = PreferencesUtils.getStringPreference(context,
				USERINFO, KEY_BINDTYPE, "");
		// A stored token is what marks a saved session. Without one every field stays null and
		// isLogin stays false, even if other keys hold values.
		if (!StringUtils.isNull(usertoken)) {
			mInstance.isLogin = true;
			mInstance.userName = nickname;
			mInstance.userID = userId;
			mInstance.userToken = usertoken;
			mInstance.userEmail = userEmail;
			mInstance.phone = phone;
			mInstance.bindType = bindType;
		}
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param passWord
	 */
	public void login(String userName, String passWord,
			final LoginListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://reg.example/api/MobileLogin2.ashx";
		RequestParams params = new RequestParams();
		params.put("UserName", userName);
		params.put("Pwd", passWord);
		// The callbacks run later, so this method returns before the result is known; the caller
		// learns the outcome only through listener.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				MToastDialog.showMsg(context,
						context.getString(R.string.logining));
			}

			@Override
			public void onSuccess(String content) {
				// parseLogin writes straight into this instance's fields. The fields and the flag
				// are set before saveInfo persists them and before the listener runs, so a
				// listener that reads getInstance sees the new session.
				if (parseLogin(content, context)) {
					// On this path the stored bind type becomes the literal "details_from".
					mInstance.bindType = "details_from";
					setLogin(true);
					saveInfo();
					listener.isLogin(true);
				} else {
					setLogin(false);
					listener.isLogin(false);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				MToastDialog.showMsg(context,
						context.getString(R.string.net_request_error));
				listener.isLogin(false);
			}
		});
	}

	/**
	 * 第三方登录
	 * 
	 * @param openid
	 * @param bindType
	 */
	public void login3(String openid, final String bindType, String nickName,
			final LoginListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://reg.example/API/ThreeLogin.ashx" + "?bindType=" + bindType + "&openID="
				+ openid;
		if (!StringUtils.isNull(nickName)) {
			// Only the nickname is encoded with Uri.encode, and it is appended only when
			// StringUtils.isNull returns false for it.
			url = url + "&UserName=" + Uri.encode(nickName);
		}
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				MToastDialog.showMsg(context,
						context.getString(R.string.logining));
			}

			@Override
			public void onSuccess(String content) {
				if (parseLogin(content, context)) {
					mInstance.bindType = bindType;
					setLogin(true);
					saveInfo();
					listener.isLogin(true);
				} else {
					setLogin(false);
					// Unlike login, a reply that fails to parse calls setNickName instead of
					// isLogin(false), so the listener must handle both callbacks.
					listener.setNickName();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				MToastDialog.showMsg(context,
						context.getString(R.string.net_request_error));
				listener.isLogin(false);
			}
		});
	}

	/**
	 * userID, userName and userToken are required: a missing one or invalid JSON throws
	 * JSONException and returns false. phone and userEmail fall back to the empty string through
	 * optString. Fields are set one by one, so a failure after the first setter still leaves the
	 * earlier fields changed.
	 */
	private boolean parseLogin(String content, Context context) {
		try {
			JSONObject mjson = new JSONObject(content);
			setUserID(mjson.getString("userID"));
			setUserName(mjson.getString("userName"));
			setUserToken(mjson.getString("userToken"));
			setPhone(mjson.optString("phone"));
			setUserEmail(mjson.optString("userEmail"));
			return true;

		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * 存储登录信息
	 */
	private void saveInfo() {
		// Writes the six fields under USERINFO; init reads the same keys back the next time the
		// instance is built.
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_USERNAME,
				userName);
		PreferencesUtils.setStringPreferences(context, USERINFO,
				KEY_USERTOKEN, userToken);
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_USERID,
				userID);
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_EMAIL,
				userEmail);
		PreferencesUtils
				.setStringPreferences(context, USERINFO, KEY_PHONE, phone);
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_BINDTYPE,
				bindType);
	}

	/**
	 * Blanks every stored key and field and clears isLogin, so a later init finds an empty token
	 * and restores no session.
	 */
	public void exit() {
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_USERNAME,
				"");
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_USERID, "");
		PreferencesUtils.setStringPreferences(context, USERINFO,
				KEY_USERTOKEN, "");
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_PHONE, "");
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_EMAIL, "");
		PreferencesUtils.setStringPreferences(context, USERINFO, KEY_BINDTYPE, "");
		userName = "";
		userToken= "";
		userID = "";
		userEmail="";
		phone="";
		isLogin = false;
		bindType="";
	}

	/**
	 * login reports only through isLogin; login3 calls setNickName when the reply does not parse
	 * as a complete login.
	 */
	public interface LoginListener {
		public void isLogin(boolean isLogin);

		public void setNickName();
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getBindType() {
		return bindType;
	}

	public void setBindType(String bindType) {
		this.bindType = bindType;
	}

}
