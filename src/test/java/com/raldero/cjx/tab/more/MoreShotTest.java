package com.raldero.cjx.tab.more;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import com.raldero.cjx.R;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.util.SQLiteManager;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreShotTest extends MoreTestBase {
	static void shot(Activity a, String name) throws Exception {
		View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		new File("/tmp/more-shots").mkdirs();
		try (FileOutputStream o = new FileOutputStream("/tmp/more-shots/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void shots() throws Exception {
		shot(build(MoreActivity.class), "more");
		shot(build(LoginActivity.class), "login");
		shot(build(RegisterActivity.class), "register");
		shot(build(RechargeActivity.class), "forget");
		shot(build(AccountAuthorPage.class), "author");
		shot(build(AgreementActivity.class, new Intent().putExtra("activity_title", "用户使用协议")), "agreement");
		shot(build(FeedBackActivity.class), "feedback");
		shot(build(AboutActivity.class), "about");
		HotRecommendActivity h = build(HotRecommendActivity.class, new Intent().putExtra("activity_title", "热门应用推荐"));
		TestSupport.idleFor(2000);
		shot(h, "hot");
		signIn("testuser", "123456");
		shot(build(UserCenterActivity.class), "usercenter");
		UploadListActivity u = build(UploadListActivity.class);
		TestSupport.idleFor(1500);
		shot(u, "upload");
		ContentValues v = new ContentValues();
		v.put("id", 1); v.put("modelName", "2.0 TFSI"); v.put("picUrl", "http://api.tool.autoprice.example/pic/invoice/1.png");
		v.put("purCityName", "北京"); v.put("purDate", "20121015"); v.put("seriesName", "奥迪A4L"); v.put("totalPrice", 268000.0);
		SQLiteManager.getInstance().insert("favorite", null, v);
		FavoriteActivity f = build(FavoriteActivity.class);
		TestSupport.idleFor(1500);
		f.findViewById(R.id.right_button).performClick();
		shot(f, "favorite");
	}
}
