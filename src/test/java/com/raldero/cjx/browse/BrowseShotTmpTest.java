package com.raldero.cjx.browse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import com.raldero.cjx.TestSupport;
import com.raldero.cjx.main.MainSearchResult;
import com.raldero.cjx.tab.guess.GuessLikeActivity;
import com.raldero.cjx.tab.recommend.RecommendTabActivity;
import com.raldero.cjx.tab.topprice.TopPriceTabActivity;
import com.raldero.cjx.tab.viewprice.*;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseShotTmpTest {
	static void shot(Activity a, String name) throws Exception {
		TestSupport.idleFor(2500);
		View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream fos = new FileOutputStream(new File("/tmp/browse-" + name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent in(Class<?> c) { return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c); }

	@Test
	public void shots() throws Exception {
		TestSupport.server();
		shot(open(ViewPriceTabActivity.class, in(ViewPriceTabActivity.class)), "viewprice");
		shot(open(MainSearchResult.class, in(MainSearchResult.class).putExtra("search_value", "audi")), "search");
		shot(open(PricesDetailsActivity.class, in(PricesDetailsActivity.class).putExtra("PriceId", 1).putExtra("isNeedGuessIcon", true)), "details");
		shot(open(PriceCurveActivity.class, in(PriceCurveActivity.class).putExtra("Pur_modelId", 1011).putExtra("Pur_cityId", 1)), "curve");
		shot(open(PricesDetailsBigPicActivity.class, in(PricesDetailsBigPicActivity.class).putExtra("picUrl", TestSupport.server().price(1).get("picUrl").getAsString())), "bigpic");
		shot(open(GuessLikeActivity.class, in(GuessLikeActivity.class).putExtra("id", "1")), "guess");
		shot(open(TopPriceTabActivity.class, in(TopPriceTabActivity.class)), "top");
		shot(open(RecommendTabActivity.class, in(RecommendTabActivity.class)), "recommend");
	}
}
