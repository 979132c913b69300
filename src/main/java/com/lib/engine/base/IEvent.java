/*
 * Integer event codes: IO, and operation stages OP_START to OP_FINISH numbered 1 to 6, with
 * OP_NONE at 999.
 */
package com.lib.engine.base;

/**
 * @Description: 引擎业务处理事件的定义
 */
public interface IEvent {
	public static final int IO = 1;

	public static final int OP_NONE = 999;
	public static final int OP_START = 1;
	public static final int OP_ING = 2;
	public static final int OP_SUCCESS = 3;
	public static final int OP_FAIL = 4;
	public static final int OP_EXCEPTION = 5;
	public static final int OP_FINISH = 6;
}
