package com.raldero.cjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.raldero.cjx.tab.more.AccountAuthorPage;
import com.raldero.cjx.tab.more.LoginActivity;
import com.raldero.cjx.tab.more.MoreActivity;
import com.raldero.cjx.tab.viewprice.PricesDetailsActivity;
import com.raldero.cjx.util.LoginManager;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The social stand-in through sign-in, account binding and the price details' share popup. */
@RunWith(RobolectricTestRunner.class)
public class SdkSocialTest {

	/**
	 * Depth-first in child order; returns the first EditText found, or null when there is none.
	 */
	private static EditText firstEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	private static LoginManager manager() {
		return LoginManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static LoginActivity login() {
		// Signing out first makes each LoginActivity start from a signed-out state.
		manager().exit();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** An authorised id reaches login3: first with a nickname that binds it, then alone. */
	private static void signIn(int button, SHARE_TO platform, String bindType) {
		// nanoTime makes a new open id on each call, so the first sign-in always meets an unbound
		// account and asks for a nickname.
		String openId = platform + "-" + System.nanoTime();
		// Gives "车+" followed by up to eight digits.
		String nick = "车+" + (System.nanoTime() % 100000000);
		UMSnsService.setAuthorisedId(platform, openId);
		LoginActivity a = login();
		// Kept so the wait below ends only on a dialog opened by this click.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(button).performClick();
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before, 10000);
		firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(nick);
		// Called directly after the nickname is typed, in place of the dialog's own button.
		a.setNick();
		TestSupport.idleUntil(a::isFinishing, 10000);
		assertTrue(manager().isLogin());
		assertEquals(nick, manager().getUserName());
		assertEquals(bindType, manager().getBindType());

		// The id is now bound, so this sign-in finishes without a nickname dialog and keeps the
		// same name.
		LoginActivity again = login();
		again.findViewById(button).performClick();
		TestSupport.idleUntil(again::isFinishing, 10000);
		assertEquals("登录成功", TestSupport.latestToast());
		assertEquals(nick, manager().getUserName());
	}

	private static void signInFails(int button, SHARE_TO platform, String toast) {
		// A null id makes authorisation fail with the platform's toast.
		UMSnsService.setAuthorisedId(platform, null);
		login().findViewById(button).performClick();
		assertEquals(toast, TestSupport.latestToast());
		assertTrue(!manager().isLogin());
	}

	@Test
	public void sinaAndQqSignInWithAuthorisedId() {
		TestSupport.server();
		signIn(R.id.share_sina_count, SHARE_TO.SINA, "sinaweibo");
		signIn(R.id.share_qq_count, SHARE_TO.TENC, "qqweibo");
	}

	@Test
	public void sinaAndQqSignInFailWithoutAuthorisedId() {
		signInFails(R.id.share_sina_count, SHARE_TO.SINA, "新浪授权失败");
		signInFails(R.id.share_qq_count, SHARE_TO.TENC, "腾讯授权失败");
	}

	@Test
	public void accountBindingStartsEachPlatformsAuthorisation() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.authorize).performClick();
		AccountAuthorPage page = TestSupport.startNext(more);
		// Row i is expected to start authorisation for SHARE_TO.values()[i], so these three rows
		// follow the enum's first three constants.
		int[] rows = { R.id.sina, R.id.qq, R.id.renren };
		for (int i = 0; i < rows.length; i++) {
			page.findViewById(rows[i]).performClick();
			assertEquals(SHARE_TO.values()[i], UMSnsService.lastOauth);
		}
	}

	@Test
	public void sharingAPriceSendsItsText() {
		com.google.gson.JsonObject price = TestSupport.server().price(1);
		String model = price.get("modelName").getAsString();
		// Signed out, so sharing runs without a bound account.
		manager().exit();
		Intent intent = new Intent().putExtra("PriceId", 1);
		PricesDetailsActivity details = Robolectric.buildActivity(PricesDetailsActivity.class, intent).setup().get();
		android.widget.TextView models = details.findViewById(R.id.prices_detailes_item_models);
		// Waits until the details have loaded the server's price 1, so the share text holds real
		// names.
		TestSupport.idleUntil(() -> models.getText().toString().contains(model), 10000);
		details.findViewById(R.id.right_button).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.share_sina).performClick();
		assertEquals(SHARE_TO.SINA, UMSnsService.lastShareTo);
		// The text, shown as the failure message, must contain the series name directly followed
		// by the model name.
		assertTrue(UMSnsService.lastShareText, UMSnsService.lastShareText.contains(price.get("seriesName").getAsString() + model));
		assertEquals("分享成功", TestSupport.latestToast());
	}
}
