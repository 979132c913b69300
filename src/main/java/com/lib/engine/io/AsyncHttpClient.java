package com.lib.engine.io;

/**
 * 异步HTTP客户端：loopj android-async-http 1.4.4 的 AsyncHttpClient
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
