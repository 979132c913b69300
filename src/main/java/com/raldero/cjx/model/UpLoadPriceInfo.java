package com.raldero.cjx.model;

/**
 * Uploaded quote; here totalPrice is a String, unlike the Double elsewhere.
 */
public class UpLoadPriceInfo {

	/**
	 * 报价ID
	 */
	public int id;

	/**
	 * 报价时间
	 */
	public String purDate;

	/**
	 * 总价
	 */
	public String totalPrice;

	/**
	 * 车型
	 */
	public String modelName;

	/**
	 * 车系
	 */
	public String seriesName;

	/**
	 * 状态
	 */
	public int state;

	/**
	 * 购买城市名称
	 */
	public String purCityName;

}
