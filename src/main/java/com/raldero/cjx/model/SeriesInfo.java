/*
 * Holds one car series entry with its brand, owning company, guide price range and image path.
 */
package com.raldero.cjx.model;

public class SeriesInfo {

	/**
	 * 车系ID
	 */
	public String seriesId;

	/**
	 * 车系名称
	 */
	public String seriesName;

	/**
	 * 当前车系所属品牌名称
	 */
	public String brandName;

	/**
	 * 当前车系所属品牌ID
	 */
	public String brandId;

	/**
	 * 当前车系所有者ID
	 */
	public String companyId;

	/**
	 * 当前车系所有者名称
	 */
	public String companyName;

	/**
	 * 价格区间
	 */
	public String guidePrice;

	/**
	 * 图片路径
	 */
	public String imagePath;
}
