/*
 * Runs the sign-in, register, reset-password and user-centre screens against the stub server
 * through MoreTestBase helpers: each test builds a screen, types into its fields, clicks, and
 * checks toasts, finishing and the server's request log. Local checks such as an empty name, a
 * short password or a missing agreement or code are asserted at once, while server answers are
 * awaited with waitToast. Sign-in state is read through LoginManager and its preferences, and
 * restart gives a LoginManager whose state must survive or stay cleared.
 */
package com.raldero.cjx.tab.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import com.lib.utils.PreferencesUtils;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.util.LoginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in, register, reset password, user centre; sign-in kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountTest extends MoreTestBase {

	@Test
	public void signInChecksThenKeepsUserAndReturnsOk() throws Exception {
		LoginActivity a = build(LoginActivity.class);
		type(a, R.id.password, "123");
		click(a, R.id.login_submit);
		// An empty phone is reported before the 3-character password, and both are asserted with
		// no wait.
		assertEquals(str(R.string.register_username_cantnull), TestSupport.latestToast());
		type(a, R.id.phone, "13800138000");
		click(a, R.id.login_submit);
		assertEquals(str(R.string.register_pwd_less_than_6), TestSupport.latestToast());
		// A 7-character password passes the local check but the server rejects it, and the screen
		// stays open.
		type(a, R.id.password, "1234567");
		click(a, R.id.login_submit);
		waitToast("用户名或密码错误，请重试");
		assertFalse(a.isFinishing());

		a = signIn("13800138000", "123456");
		// A good sign-in sets RESULT_OK, and the request log holds the login POST.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(TestSupport.server().requests.contains("POST https://reg.example/api/MobileLogin2.ashx"));
		// The stored token must differ from the phone number.
		assertNotEquals(LoginManager.getInstance(a).getUserToken(), LoginManager.getInstance(a).getPhone());
		assertEquals("testuser", PreferencesUtils.getStringPreference(RuntimeEnvironment.getApplication(),
				LoginManager.USERINFO, LoginManager.KEY_USERNAME, ""));
		// After restart the user is still signed in, and the user centre shows the stored name.
		LoginManager m = restart();
		assertTrue(m.isLogin());
		assertEquals("testuser", m.getUserName());
		assertEquals("testuser", text(build(UserCenterActivity.class), R.id.usercenter_username));
	}

	@Test
	public void showPasswordBox() {
		LoginActivity a = build(LoginActivity.class);
		EditText pwd = a.findViewById(R.id.password);
		pwd.setText("secret1");
		CheckBox box = a.findViewById(R.id.login_password_visiable);
		box.setChecked(true);
		// Checking the box drops the masking and puts the cursor at the end, 7 for "secret1";
		// unchecking restores PasswordTransformationMethod.
		assertNull(pwd.getTransformationMethod());
		assertEquals(7, pwd.getSelectionEnd());
		box.setChecked(false);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(a, R.id.login_forget_pwd);
		assertEquals(RechargeActivity.class.getName(), TestSupport.nextIntent(a).getComponent().getClassName());
		click(a, R.id.right_button);
		assertEquals(RegisterActivity.class.getName(), TestSupport.nextIntent(a).getComponent().getClassName());
	}

	@Test
	public void registerChecksPhoneAndCodeThenSignsIn() {
		RegisterActivity a = build(RegisterActivity.class);
		type(a, R.id.register_phone, "12345");
		click(a, R.id.register_get_verification_code);
		assertEquals(str(R.string.register_error_phone), TestSupport.latestToast());
		// A 5-digit phone is rejected locally and the code button stays enabled.
		assertTrue(a.findViewById(R.id.register_get_verification_code).isEnabled());
		// nextPhone is zero-padded to 8 digits after 137, e.g. 5 gives 13700000005, so each
		// registration uses a new number.
		String phone = "137" + String.format("%08d", nextPhone++);
		String code = smsCode(a, R.id.register_phone, phone, R.id.register_get_verification_code);
		type(a, R.id.register_nick, "nickname");
		// The password holds &, a space, + and #, and signing in with it afterwards shows it
		// arrived intact.
		type(a, R.id.register_password, "pa&s +1#");
		click(a, R.id.register_submit);
		// The agreement is checked before the code, so with neither given its toast comes first.
		assertEquals(str(R.string.register_agreement_tip), TestSupport.latestToast());
		((CheckBox) a.findViewById(R.id.register_agreement)).setChecked(true);
		click(a, R.id.register_submit);
		assertEquals(str(R.string.register_valid_cant_null), TestSupport.latestToast());
		// The wrong code always differs from the real one: 111111 when the real one is 000000,
		// otherwise 000000.
		type(a, R.id.register_verification_code, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.register_submit);
		waitToast("验证码错误");
		assertFalse(a.isFinishing());
		type(a, R.id.register_verification_code, code);
		click(a, R.id.register_submit);
		waitToast("注册成功");
		assertTrue(a.isFinishing());
		assertTrue(TestSupport.server().requests.contains("POST https://reg.carsite.example/api/MobileRegister2.ashx"));
		assertTrue(signIn(phone, "pa&s +1#").isFinishing());
		assertEquals("nickname", LoginManager.getInstance(a).getUserName());
	}

	@Test
	public void resetPasswordThenSignInWithIt() {
		// A new account whose password is oldpass.
		String phone = register("oldpass");
		RechargeActivity a = build(RechargeActivity.class);
		String code = smsCode(a, R.id.phone, phone, R.id.forget_get_verification_code);
		type(a, R.id.forget_verification_code, code);
		type(a, R.id.recharge_password, "12");
		click(a, R.id.forget_submit);
		// A 2-character password is rejected before anything is sent.
		assertEquals(str(R.string.register_pwd_less_than_6), TestSupport.latestToast());
		type(a, R.id.recharge_password, "newpass");
		click(a, R.id.forget_submit);
		waitToast("密码修改成功");
		assertTrue(TestSupport.server().requests.contains("POST https://reg.carsite.example/api/MobileResetPwd.ashx"));
		// After the reset the old password fails and the screen stays open, while the new one
		// signs in.
		assertFalse(signIn(phone, "oldpass").isFinishing());
		assertTrue(signIn(phone, "newpass").isFinishing());
	}

	@Test
	public void signOutClearsUserAcrossRestart() throws Exception {
		signIn("testuser", "123456");
		UserCenterActivity u = build(UserCenterActivity.class);
		click(u, R.id.exit_layout);
		// Signing out finishes the user centre and clears the login at once.
		assertTrue(u.isFinishing());
		assertFalse(LoginManager.getInstance(u).isLogin());
		LoginManager m = restart();
		assertFalse(m.isLogin());
		// After restart the token preference reads as the empty string, not the default "x".
		assertEquals("", PreferencesUtils.getStringPreference(u, LoginManager.USERINFO, LoginManager.KEY_USERTOKEN, "x"));
	}
}
