package com.raldero.cjx.model;

/**
 * Brand record; every field, including the ID, is held as a String.
 */
public class BrandInfo {

	/**
	 * 品牌ID
	 */
	public String brandId;

	/**
	 * 品牌名称
	 */
	public String brandName;

	/**
	 * logo
	 */
	public String logo;

	/**
	 * 首字母
	 */
	public String letter;

	/**
	 * 英文名
	 */
	public String english;
}
