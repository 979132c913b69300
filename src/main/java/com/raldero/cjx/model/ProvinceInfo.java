/*
 * Holds one province record with its name and short form.
 */
package com.raldero.cjx.model;

public class ProvinceInfo {

	/**
	 * 省份ID
	 */
	public String provinceId;

	/**
	 * 省份名字
	 */
	public String provinceName;

	/**
	 * 省份简写
	 */
	public String shortName;
}
