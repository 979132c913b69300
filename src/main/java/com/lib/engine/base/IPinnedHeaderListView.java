package com.lib.engine.base;

/**
 * 头列表继承接口
 */
public interface IPinnedHeaderListView {

	/**
	 * 配置头
	 * 
	 * @param position
	 *            位置
	 */
	public void configureHeaderView(int position);

	/**
	 * Position here is a list position, like configureHeaderView's argument.
	 */
	public void setSpecifiedSection(int position);

}
