package com.lib.engine.io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.engine.base.IEvent;
import com.lib.engine.base.Task;
import com.lib.engine.base.TaskPriorityQueue;
import com.lib.utils.L;
import com.lib.utils.URLEncoder;

/**
 * 执行网络IO的工作线程
 */
public class IOThread extends com.lib.engine.base.Thread {
	/**
	 * The latest task this thread took, for cancelCurTask; each request's callbacks report on
	 * their own task.
	 */
	private Task task = null;
	private AsyncHttpClient client;
	/**
	 * Each request gets its own handler, built on this worker, which has no Looper; its callbacks
	 * are handed to the main thread.
	 */
	private final Handler callbackHandler = new Handler(Looper.getMainLooper());

	/**
	 * AsyncHttp回调相关函数
	 */
	private AsyncHttpResponseHandler httpResponseHandler(final Task task) {
		return new AsyncHttpResponseHandler() 
	{
		@Override
		protected void sendMessage(final Message msg) {
			// As loopj does: nothing more is sent once the request was cancelled.
			if (!java.lang.Thread.currentThread().isInterrupted()) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						handleMessage(msg);
					}
				});
			}
		}

		/**
		 * 开始网络IO
		 */
		@Override
		public void onStart() {
			task.start();//标志开始
			// Callback state codes used by this thread: 1 start, 3 success, 4 failure, 6 finish.
			doCallBack(task, IEvent.OP_START);
		}

		/**
		 * Asynchronous Http requests, handle responses
		 * @param response 服务器返回值
		 */
		@Override
		public void onSuccess(String response) {
			// The URL-decoded response replaces the task data, which held the request URL until
			// now.
			task.setData(URLEncoder.urlDecoder(response));
			doCallBack(task, IEvent.OP_SUCCESS);
		}

		/**
		 * Handle network exceptions.
		 * @param e Network error
		 * @param response 服务器返回值
		 */
		@Override
		public void onFailure(Throwable e, String response) {
			task.fail(e, response);
			doCallBack(task, IEvent.OP_FAIL);
		}

		/**
		 * Network end.
		 */
		@Override
		public void onFinish() {
			task.complete();
			doCallBack(task, IEvent.OP_FINISH);
		}
	};
	}

	public IOThread(String name, TaskPriorityQueue queue) {
		super(name, queue);
		client = new AsyncHttpClient();

		start(LOW_PRIORITY);
	}

	@Override
	protected void mainLoop(Object taskObj) {
		task = (Task) taskObj;
		String url = (String) task.getData();
		String type = task.getType();
		RequestParams parameter = task.getParameter();

		// Only the exact lowercase "post" sends a POST; every other type goes out as a GET.
		if (type.equals("post")) { //使用HttpClient post 请求
			client.post((Context) task.getContext(), url, parameter, 
						httpResponseHandler(task));
		} else { //使用HttpClient get 请求
			client.get((Context) task.getContext(), url, parameter, 
						httpResponseHandler(task));
		}
	}

	public void cancelCurTask() {
		// Requests are cancelled by Context, so a task without one cannot be cancelled here.
		if (task != null && task.getContext() != null) {
			try {
				task.cancel();
				// true lets the client interrupt a request already in progress; exceptions are
				// only logged.
				client.cancelRequests((Context) task.getContext(), true);
			} catch (Exception e) {
				if (L.DEBUG) {
					L.d("IOThread", "Exception in cancel current task: " + e.toString());
				}
			}
		}
	}

	/**
	 * 执行回调类
	 * @param task 任务对象
	 * @param state 回调的状态字
	 */
	private void doCallBack(Task task, int state) {
		if (task != null) {
			task.callback(state);
		}
	}

	public void exit() {
		kill();
	}

}
