/*
 * Exercises UploadPriceActivity's form: the purchase date dialog and the added-value choices. It
 * also checks the naked price worked out from total and VAT, the invoice picture from camera or
 * gallery, and the checks run when OK is tapped. A full upload is followed until it shows in the
 * user's under-review list. Every test starts signed out, with a fresh activity. The test itself
 * answers the camera, the gallery and the model picker by handing results to the activity through
 * Robolectric's shadow. It reads what reached the server from StubServer's recorded prices,
 * pictures and requests.
 */
package com.raldero.cjx.tab.uploadprice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.stubserver.StubServer;
import com.raldero.cjx.tab.more.LoginActivity;
import com.raldero.cjx.tab.more.UploadListActivity;
import com.raldero.cjx.util.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The upload tab: the test plays the camera, the gallery and the pickers' host. */
@RunWith(RobolectricTestRunner.class)
public class UploadPriceTest {
	private StubServer server;
	private UploadPriceActivity a;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// Signs out before building, so each test starts signed out whatever an earlier test left
		// in the shared LoginManager.
		LoginManager.getInstance(RuntimeEnvironment.getApplication()).exit();
		a = Robolectric.buildActivity(UploadPriceActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Signs in through LoginManager directly, with no sign-in screen; the listener's isLogin call
	 * ends the wait, and the check after it requires success.
	 */
	private void signIn() {
		LoginManager lm = LoginManager.getInstance(a);
		final boolean[] done = { false };
		lm.login("testuser", "123456", new LoginManager.LoginListener() {
			public void isLogin(boolean ok) { done[0] = true; }
			public void setNickName() {}
		});
		TestSupport.idleUntil(() -> done[0], 10000);
		assertTrue(lm.isLogin());
	}

	/** Taps OK and waits for the toast it ends in. */
	private String ok() {
		// Toasts are cleared first, so the wait ends on a toast from this tap and not an earlier
		// one.
		ShadowToast.reset();
		a.findViewById(R.id.right_button).performClick();
		TestSupport.idleUntil(() -> TestSupport.latestToast() != null, 15000);
		return TestSupport.latestToast();
	}

	private static void writePicture(File f) throws Exception {
		// A 64 x 48 red PNG, so the tests can tell the picture by its size.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/** Opens the picture popup and taps one of its buttons; gives what the activity started. */
	private ShadowActivity.IntentForResult pickPicture(int button) {
		// The picture row opens a popup, and tapping one of its buttons closes it.
		a.findViewById(R.id.upload_pic_layout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
		assertFalse(pop.isShowing());
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The camera writes its file and answers RESULT_OK. */
	private void takePhoto() throws Exception {
		ShadowActivity.IntentForResult r = pickPicture(R.id.bt_shoot);
		// The camera request uses code 3023 and names the target file in EXTRA_OUTPUT; the test
		// writes that file before answering.
		assertEquals(3023, r.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
	}

	/** The picker screens' host: hands the model back as CarModelActivity's chain does. */
	private void chooseModel() {
		a.findViewById(R.id.upload_purmodel_layout).performClick();
		// Only the first picker's class is checked; the result handed back carries the extras the
		// model chain returns: model id, series id and name, and model name.
		Intent brand = TestSupport.nextIntent(a);
		assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
		shadowOf(a).receiveResult(brand, Activity.RESULT_OK, new Intent().putExtra("modelId", "1011")
				.putExtra("seriesId", "101").putExtra("seriesName", "奥迪A4L").putExtra("modelName", "2.0 TFSI 标准型"));
	}

	@Test
	public void dateDialogSetsDateAndRefusesOldOnes() {
		// The date field defaults to today as yyyy-MM-dd; Calendar months start at 0, hence the +
		// 1.
		Calendar c = Calendar.getInstance();
		assertEquals(String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE)), text(R.id.upload_purdate));
		a.findViewById(R.id.upload_purdate_layout).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0 too, so (2012, 2, 5) shows as 2012-03-05.
		d.updateDate(2012, 2, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2012-03-05", text(R.id.upload_purdate));

		a.findViewById(R.id.upload_purdate_layout).performClick();
		d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A date 25 years back is refused with a toast, and the field keeps its last value.
		d.updateDate(c.get(Calendar.YEAR) - 25, 0, 1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请选择正确日期", TestSupport.latestToast());
		assertEquals("2012-03-05", text(R.id.upload_purdate));
	}

	@Test
	public void addedValueMultiChoice() {
		a.findViewById(R.id.upload_addValue_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Idling lets the dialog's list get its rows.
		ShadowLooper.idleMainLooper();
		ListView list = find(d.getWindow().getDecorView(), ListView.class, null);
		assertEquals(7, list.getAdapter().getCount());
		// Items 0 and 2 are checked; OK joins their names with a space, and trim removes any space
		// around them.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		find(d.getWindow().getDecorView(), Button.class, "确定").performClick();
		assertFalse(d.isShowing());
		assertEquals("贴膜 导航", text(R.id.upload_addvalue).trim());
	}

	@Test
	public void vatAndTotalGiveNakedPrice() {
		// The naked price is worked out, never typed, so its field is disabled.
		assertFalse(a.findViewById(R.id.upload_nakedcarrice).isEnabled());
		type(R.id.upload_total_price, "300000");
		// A total of 300000 with no VAT prints as the double 300000.0; with VAT, 300000 − 25640.5
		// = 274359.5. An empty total, or a lone ".", clears the field.
		assertEquals("300000.0", text(R.id.upload_nakedcarrice));
		type(R.id.upload_valueadded, "25640.5");
		assertEquals("274359.5", text(R.id.upload_nakedcarrice).trim());
		type(R.id.upload_total_price, "");
		assertEquals("", text(R.id.upload_nakedcarrice));
		type(R.id.upload_total_price, ".");
		assertEquals("", text(R.id.upload_nakedcarrice));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureFromCameraOrGalleryShownAsThumbnail() throws Exception {
		ImageView pic = (ImageView) a.findViewById(R.id.upload_pic);
		assertNull(pic.getDrawable());
		takePhoto();
		Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth());

		ShadowActivity.IntentForResult r = pickPicture(R.id.bt_album);
		// The gallery request uses code 3021 with ACTION_GET_CONTENT, and the picked file's URI
		// comes back as the result data.
		assertEquals(3021, r.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		File f = new File(a.getCacheDir(), "gallery.png");
		writePicture(f);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// A new bitmap replaces the camera one, and it has the file's 48 px height.
		assertNotSame(shown, ((BitmapDrawable) pic.getDrawable()).getBitmap());
		assertEquals(48, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void fullUploadAppearsInReviewInMyUploads() throws Exception {
		signIn();
		// Taking the count first makes the new upload the entry at that index.
		int before = server.pricesOf("1001").size();
		takePhoto();
		chooseModel();
		assertEquals("奥迪A4L2.0 TFSI 标准型", text(R.id.upload_purmodel));
		type(R.id.upload_total_price, "287600");
		type(R.id.upload_valueadded, "24600");
		// 287600 − 24600 = 263000, the naked price the server must record.
		assertEquals("上传发票信息完成", ok());

		JsonObject p = server.pricesOf("1001").get(before);
		// A new upload is stored with state 2, the state of the under-review list.
		assertEquals(2, p.get("state").getAsInt());
		assertEquals("1011", p.get("purModelId").getAsString());
		assertEquals("北京", p.get("purCityName").getAsString());
		assertEquals(263000, p.get("nakedCarPrice").getAsDouble(), 0.01);
		assertTrue(server.pictures.containsKey(p.get("picId").getAsString()));
		// Counts the requests to the token check, file upload and price upload endpoints; each
		// must use https to the autoprice host, and there must be at least three in all.
		int tokenCalls = 0;
		// Holds the server's lock while its request list is read.
		synchronized (server) {
			for (String r : server.requests) {
				if (r.matches("\\w+ \\w+://[^/]+/mobile/(checkCookieToken|getUploadFile|upLoadCarPriceInfo)\\.do.*")) {
					assertTrue(r, r.contains(" https://api.tool.autoprice.example/"));
					tokenCalls++;
				}
			}
		}
		assertTrue(tokenCalls >= 3);

		// The list screen built afterwards must show the upload under review; rows are made
		// through the adapter and searched for the total price.
		UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		ListView audit = (ListView) list.findViewById(R.id.uploadList_audit);
		TestSupport.idleUntil(() -> audit.getAdapter().getCount() > 0, 10000);
		list.findViewById(R.id.upload_audit).performClick();
		assertEquals(View.VISIBLE, audit.getVisibility());
		boolean found = false;
		ListAdapter ad = audit.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, audit);
			found |= ((TextView) row.findViewById(R.id.upload_price)).getText().toString().contains("287600");
		}
		assertTrue(found);
	}

	@Test
	public void eachRefusedFieldItsToast() throws Exception {
		signIn();
		// The picture count is kept so the test can check that no refused tap uploaded a picture.
		int pictures = server.pictures.size();
		// Each tap stops at the first missing item, in the order picture, model, price.
		assertEquals("请选择发票图片", ok());
		takePhoto();
		assertEquals("请选择车型", ok());
		chooseModel();
		assertEquals("请正确填写车价", ok());
		type(R.id.upload_total_price, "300000");
		// A VAT with a leading zero, and a total of 1500 with VAT 600, are each refused with the
		// same price toast.
		type(R.id.upload_valueadded, "0500");
		assertEquals("请正确填写车价", ok());
		type(R.id.upload_total_price, "1500");
		type(R.id.upload_valueadded, "600");
		assertEquals("请正确填写车价", ok());
		assertEquals(pictures, server.pictures.size());
		// a reply without picId|picUrl, such as an error text, is a failed upload
		assertFalse(a.parseUploadBitMap("Internal Server Error"));
	}

	@Test
	public void signedOutOrExpiredTokenGoesToSignIn() {
		// While signed out, OK starts LoginActivity for a result with request code 101; nextIntent
		// is called so that the later check reads the intent from the second tap.
		a.findViewById(R.id.right_button).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(101, r.requestCode);
		TestSupport.nextIntent(a);

		// With the login flag set but a token the server refuses, the tap ends in sign-out and the
		// sign-in screen.
		LoginManager lm = LoginManager.getInstance(a);
		lm.setUserToken("expired-token");
		lm.setLogin(true);
		a.findViewById(R.id.right_button).performClick();
		TestSupport.idleUntil(() -> !lm.isLogin(), 10000);
		assertFalse(lm.isLogin());
		assertEquals(LoginActivity.class.getName(), TestSupport.nextIntent(a).getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
