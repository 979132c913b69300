package com.raldero.cjx.model;

/**
 * Car model record; both guide prices are Strings, unlike the Double amounts in the quote classes.
 */
public class ModelInfo {

	/**
	 * 车型ID
	 */
	public String modelId;

	/**
	 * 车型名称
	 */
	public String modelName;

	/**
	 * 所属车系ID
	 */
	public String seriesId;

	/**
	 * 所属车系名称
	 */
	public String seriesName;

	/**
	 * 所属品牌ID
	 */
	public String brandId;

	/**
	 * 所属厂商ID
	 */
	public String companyId;

	/**
	 * 年款ID
	 */
	public String yearId;

	/**
	 * 年款名称
	 */
	public String yearName;

	/**
	 * 裸车指导价
	 */
	public String guidePrice;

	/**
	 * 4S店指导价
	 */
	public String guidePriceFor4S;
}
