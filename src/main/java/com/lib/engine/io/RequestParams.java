package com.lib.engine.io;

/**
 * HTTP请求参数：loopj android-async-http 1.4.4 的 RequestParams
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
