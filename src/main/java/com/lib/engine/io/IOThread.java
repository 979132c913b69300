package com.lib.engine.io;

import android.content.Context;

import com.lib.engine.base.Task;
import com.lib.engine.base.TaskPriorityQueue;
import com.lib.utils.L;
import com.lib.utils.URLEncoder;

/**
 * 执行网络IO的工作线程
 */
public class IOThread extends com.lib.engine.base.Thread {
	/**
	 * Set by mainLoop and read by the shared handler callbacks, so they always report on the
	 * latest task this thread took.
	 */
	private Task task = null;
	private AsyncHttpClient client;

	/**
	 * AsyncHttp回调相关函数
	 */
	private final AsyncHttpResponseHandler httpResponseHandler 
									= new AsyncHttpResponseHandler() 
	{
		/**
		 * 开始网络IO
		 */
		@Override
		public void onStart() {
			task.start();//标志开始
			// Callback state codes used by this thread: 1 start, 3 success, 4 failure, 6 finish.
			doCallBack(task, 1);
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
			doCallBack(task, 3);
		}

		/**
		 * Handle network exceptions.
		 * @param e Network error
		 * @param response 服务器返回值
		 */
		@Override
		public void onFailure(Throwable e, String response) {
			task.fail(e, response);
			doCallBack(task, 4);
		}

		/**
		 * Network end.
		 */
		@Override
		public void onFinish() {
			task.complete();
			doCallBack(task ,6);
		}
	};

	public IOThread(String name, TaskPriorityQueue queue) {
		super(name, queue);
		start(2);

		client = new AsyncHttpClient();
	}

	@Override
	protected void mainLoop(Object taskObj) {
		task = null;
		task = (Task) taskObj;
		String url = (String) task.getData();
		String type = task.getType();
		RequestParams parameter = task.getParameter();

		// Only the exact lowercase "post" sends a POST; every other type goes out as a GET.
		if (type.equals("post")) { //使用HttpClient post 请求
			client.post((Context) task.getContext(), url, parameter, 
						httpResponseHandler);
		} else { //使用HttpClient get 请求
			client.get((Context) task.getContext(), url, parameter, 
						httpResponseHandler);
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
