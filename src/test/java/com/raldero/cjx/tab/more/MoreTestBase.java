package com.raldero.cjx.tab.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.util.LoginManager;
import java.lang.reflect.Field;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the More tab's tests: sign-in state, typing, clicking, and the account flows. */
abstract class MoreTestBase {
	static int nextPhone = (int) (System.nanoTime() % 1000000);

	@Before
	public void startFresh() throws Exception {
		TestSupport.server();
		restart();
	}

	/** Forgets the LoginManager built by an earlier start, as a new process would. */
	static LoginManager restart() throws Exception {
		Field f = LoginManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		return LoginManager.getInstance(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T build(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static <T extends Activity> T build(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** The first TextView under v showing exactly s, or null. */
	static TextView find(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), s);
				if (t != null)
					return t;
			}
		return null;
	}

	static void waitToast(String s) {
		TestSupport.idleUntil(() -> s.equals(TestSupport.latestToast()), 5000);
		assertEquals(s, TestSupport.latestToast());
	}

	/** Signs in through the sign-in screen and gives it back finished. */
	static LoginActivity signIn(String account, String pwd) {
		LoginActivity a = build(LoginActivity.class);
		type(a, R.id.phone, account);
		type(a, R.id.password, pwd);
		click(a, R.id.login_submit);
		TestSupport.idleUntil(a::isFinishing, 5000);
		return a;
	}

	/** Asks for the SMS code on a screen and reads it from the server stand-in. */
	static String smsCode(Activity a, int phoneId, String phone, int buttonId) {
		type(a, phoneId, phone);
		click(a, buttonId);
		waitToast("验证码已发送");
		assertTrue(!a.findViewById(buttonId).isEnabled());
		return TestSupport.server().lastSmsCode(phone);
	}

	/** Registers a new phone through the register screen; gives the phone. */
	static String register(String pwd) {
		String phone = "139" + String.format("%08d", nextPhone++);
		RegisterActivity a = build(RegisterActivity.class);
		String code = smsCode(a, R.id.register_phone, phone, R.id.register_get_verification_code);
		type(a, R.id.register_verification_code, code);
		type(a, R.id.register_nick, "nick" + phone.substring(7));
		type(a, R.id.register_password, pwd);
		((CheckBox) a.findViewById(R.id.register_agreement)).setChecked(true);
		click(a, R.id.register_submit);
		waitToast("注册成功");
		assertTrue(a.isFinishing());
		return phone;
	}
}
