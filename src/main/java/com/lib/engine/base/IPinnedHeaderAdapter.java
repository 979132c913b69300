package com.lib.engine.base;

import android.view.View;

/**
 * @Description: 头部列表继承访问数据接口类
 */
public interface IPinnedHeaderAdapter {

	/*
	 * 头被隐藏
	 */
	public static final int PINNED_HEADER_GONE = 0;
	/**
	 * 头可见
	 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/**
	 * 头被推
	 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * 配置头
	 * 
	 * @param header
	 *            头
	 * @param position
	 *            位置
	 * @param alpha
	 *            透明数值
	 */
	public void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * Expected to return one of the PINNED_HEADER_* constants above for the given list position.
	 */
	public int getPinnedHeaderState(int position);

}
