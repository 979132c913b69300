/*
 * Holds one city record, linked to its province by provinceId.
 */
package com.raldero.cjx.model;

public class CityInfo {

	/**
	 * 省份ID
	 */
	public String provinceId;

	/**
	 * 城市ID
	 */
	public String cityId;

	/**
	 * 城市名称
	 */
	public String cityName;

	/**
	 * 邮政编码
	 */
	public String code;
}
