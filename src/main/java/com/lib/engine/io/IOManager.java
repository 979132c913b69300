/*
 * Runs network tasks through one shared priority queue worked by a fixed set of IOThread workers,
 * all kept in static fields behind a lazily built singleton. addTask marks a task started and
 * rejects any whose data is not a String URL. A GET task that ConfigCache.check accepts is
 * completed and called back at once. Any other task is appended to the queue and one waiting
 * thread is woken. The remove methods prune queued tasks by owner identity while holding the
 * queue's monitor, cancelCurrentTask reaches tasks workers have already taken, and exit tears
 * everything down so init can rebuild it.
 */
package com.lib.engine.io;

import com.lib.cache.ConfigCache;
import com.lib.engine.base.IEvent;
import com.lib.engine.base.ITaskManager;
import com.lib.engine.base.Task;
import com.lib.engine.base.TaskPriorityQueue;
import com.lib.utils.L;

/**
 * 网络IO管理类
 * 负责管理一个队列，包含多个IOThread为其工作
 */
public class IOManager implements ITaskManager {
	private static final String mTag = "IOManager";

	private static IOManager mSingleton = null;
	private static TaskPriorityQueue mIOQueue = null;
	/**
	 * exit and cancelCurrentTask loop up to this count over mThreadList, so it must match the
	 * array length init built.
	 */
	private static int mThreadCount = 3;
	private static IOThread[] mThreadList = null;
	public boolean isSupportRetry = false;	//IO失败后是否需要重试

	private IOManager() {
	}

	/**
	 * 初始化
	 */
	public static synchronized boolean init() {
		boolean ret = true;
		// A repeated call returns true and keeps the existing queue and threads.
		if (mSingleton != null) {
			return ret;
		}

		try {
			mSingleton = new IOManager();
			mIOQueue = new TaskPriorityQueue();
			mThreadList = new IOThread[mThreadCount];
			for (int i =0; i<mThreadCount; i++) {
				// The IOThread constructor starts its worker immediately, so each thread is
				// running as soon as it is built.
				mThreadList[i] = new IOThread("IOThread_" + i, mIOQueue);
			}
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * 释放IO管理器
	 */
	public static void exit() {
		if (mSingleton != null) {
			// Ownerless queued tasks are dropped here, the null owner below cancels every running
			// task regardless of owner, and each worker's exit drops the rest of the queue.
			mSingleton.removeAllTasks();
			mSingleton.cancelCurrentTask(null);
			for (int i = 0; i < mThreadCount; i++) {
				mThreadList[i].exit();
			}
			// The next init builds a new queue and a new set of threads.
			mSingleton = null;
		}
	}

	/**
	 * 获取IO管理器实例
	 */
	public final static synchronized IOManager getInstance() {
		// init is also static synchronized on this class, so the nested call re-enters the same
		// lock; if it fails, the error is logged and mSingleton is returned as it stands, possibly
		// null.
		if (mSingleton == null) {
			if (!init()) {
				if (L.ERROR) {
					L.e(mTag, "Failed to init itself");
				}
			}
		}
		return mSingleton;
	}

	@Override
	public void addTask(Task task) {
		// start runs before the protocol check, so a rejected task has already been started when
		// it fails.
		task.start();
		Object data = task.getData();

		// Only String data is treated as the request URL; any other type, or null, fails the task.
		if (data != null && data instanceof String) {
			String url = (String) data;
			if (L.DEBUG) {
				L.d(mTag, "New Task [" + url + "], start");
			}

			dispatch(task);
		} else {
			if (L.DEBUG) {
				L.d(mTag, "Unknown Protocol in Task [" + data + "], ignored");
			}

			task.fail(new Throwable("IO: Unknown Protocol"), "IO: Unknown Protocol");
			doCallBack(task);
		}
	}

	@Override
	public synchronized void cancelCurrentTask(Object owner) {
		IOThread thread;
		Task task;

		for (int i =0; i<mThreadCount; i++) {
			thread = mThreadList[i];
			task = (Task) thread.getCurTask();

			// A null owner matches every busy worker; otherwise owners are compared by identity,
			// not equals.
			if (task != null && (owner == null || task.getOwner() == owner)) {
				task.cancel();
				thread.cancelCurTask();
			}
		}
	}

	/**
	 * Empties the whole queue whatever each task's owner, unlike removeAllTasks(), which keeps
	 * owned tasks.
	 */
	public void removeAllHandlerTasks() {
		if (mIOQueue != null) {
			synchronized (mIOQueue) {
				for (int i = mIOQueue.size() - 1; i >= 0; i--) {
					mIOQueue.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * 移除队列中所有无Owner的任务
	 */
	@Override
	public void removeAllTasks() {
		if (mIOQueue != null) {
			synchronized (mIOQueue) {
				// Walking from the end keeps the indexes still to visit valid while
				// removeElementAt shifts later elements down.
				for (int i = mIOQueue.size() - 1; i >= 0; i--) {
					Task task = mIOQueue.elementAt(i);
					if (task.getOwner() == null) {
						mIOQueue.removeElementAt(i);
					}
				}
			}
		}
	}

	@Override
	public void removeAllTasks(Object parent) {
		// A null parent removes nothing here; ownerless tasks are removed by the no-argument
		// overload.
		if (parent == null || mIOQueue == null) {
			return;
		}

		synchronized (mIOQueue) {
			for (int i = mIOQueue.size() - 1; i >= 0; i--) {
				Task task = mIOQueue.elementAt(i);
				if (task.getOwner() == parent) {
					mIOQueue.removeElementAt(i);
				}
			}
		}
	}

	@Override
	public void removeTask(Object task) {
		if (mIOQueue != null && task != null) {
			synchronized (mIOQueue) {
				mIOQueue.removeElement(task);
			}
		}
	}

	//调度
	private boolean dispatch(Task task) {
		boolean ret = false;

		// The type is matched ignoring case; a cache hit never reaches the queue or the network.
		if (task.getType().equalsIgnoreCase("get") 
			&& ConfigCache.check(task)) 
		{
			ret = true;
			task.complete();
			doCallBack(task);
		} else {
			ret = post(task);
		}

		return ret;
	}

	//将Task放入Queue中
	private boolean post(Task task) {
		boolean ret = false;

		if (mIOQueue == null) {
			return ret;
		}

		synchronized (mIOQueue) {
			// notify is called while holding the queue's monitor, as Object.notify requires, and
			// wakes one thread waiting on it.
			mIOQueue.addElement(task);
			mIOQueue.notify();
			ret = true;
		}

		return ret;
	}

	//执行回调类
	private void doCallBack(Task task) {
		if (task != null) {
			task.callback(IEvent.OP_SUCCESS);
		}
	}

}
