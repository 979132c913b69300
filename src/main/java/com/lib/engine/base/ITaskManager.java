/*
 * Contract for queuing tasks, removing one, all or a parent's tasks, and cancelling one.
 */
package com.lib.engine.base;

/**
 * @Description: 由任务管理器实现，供引擎调用，将任务管理从引擎中独立出来
 */
public interface ITaskManager {
	public void addTask(Task task);

	public void removeTask(Object task);

	public void removeAllTasks();

	public void removeAllTasks(Object parent);

	public void cancelCurrentTask(Object parent);
}
