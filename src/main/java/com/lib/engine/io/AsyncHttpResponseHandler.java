/*
 * Holds each handler in one static synchronized set from its first sent message until its finish
 * message has been handled.
 */
package com.lib.engine.io;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * HTTP应答回调：loopj android-async-http 1.4.4 的 AsyncHttpResponseHandler。
 * loopj 只以弱引用把应答交给主线程，匿名回调在请求结束前被回收就收不到应答，故请求进行中保留一个强引用。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private static final Set<AsyncHttpResponseHandler> RUNNING = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	@Override
	protected void sendMessage(Message msg) {
		// Adding on each later message leaves the set unchanged.
		RUNNING.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			// Removed only after super has run the finish callback.
			RUNNING.remove(this);
		}
	}
}
