/*
 * Sends one file as a multipart POST through a blocking SyncHttpClient.
 */
package com.lib.utils.upload;

import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.io.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图片上传
 */
public class UploadUtils {

	/**
	 * 以multipart方式POST图片，在调用线程中执行，返回前回调handler
	 */
	public static void postImg(String url, File file, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		try {
			// The file is sent under the part name "file".
			params.put("file", file);
		} catch (FileNotFoundException e) {
			// Synchronous mode makes the failure callback run on the calling thread before the
			// method returns, as a finished request would. Status 0 with null headers and body
			// marks that nothing was sent.
			handler.setUseSynchronousMode(true);
			handler.sendFailureMessage(0, null, null, e);
			return;
		}
		// SyncHttpClient runs the request on this thread and blocks, so this must not be called
		// from the main thread.
		new SyncHttpClient().post(url, params, handler);
	}
}
