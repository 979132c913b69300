package com.lib.engine.base;

/**
 * @Description: 引擎业务处理事件的实现句柄
 */
public interface IEventHandler {

	/**
	 * 任务处理回调接口,在Task中调用
	 * 
	 * @param task
	 * @param operation
	 */
	public void handleTask(Task task, int operation);
}
