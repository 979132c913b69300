package com.lib.dbg;

import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.utils.upload.UploadUtils;
import com.raldero.cjx.TestSupport;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibDbgTest {
	@Test
	public void dbg() throws Exception {
		TestSupport.server();
		String body = new String(java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://reg.carsite.example/api/MobileLogin2.ashx?UserName=testuser&Pwd=123456")).build(), java.net.http.HttpResponse.BodyHandlers.ofString()).body());
		String token = new org.json.JSONObject(body).getString("userToken");
		File f = File.createTempFile("pic", ".png");
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		final String[] res = new String[1];
		Thread t = new Thread(() -> UploadUtils.postImg("http://api.tool.autoprice.example/mobile/getUploadFile.do?userToken=" + token, f, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) { res[0] = "OK " + content + " " + Thread.currentThread().getName(); }
			@Override
			public void onFailure(Throwable e) { res[0] = "FAIL " + e; }
		}));
		t.start(); t.join();
		System.out.println("UPLOAD " + res[0]);
		UploadUtils.postImg("http://api.tool.autoprice.example/mobile/getUploadFile.do?userToken=x", new File("/nonexist"), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e) { System.out.println("UPLOAD2 FAIL " + e); }
		});
	}
}
