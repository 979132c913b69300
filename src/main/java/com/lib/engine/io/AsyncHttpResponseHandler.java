package com.lib.engine.io;

/**
 * HTTP应答回调：loopj android-async-http 1.4.4 的 AsyncHttpResponseHandler
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
