package com.raldero.cjx.model;

/**
 * Full quote detail. Money amounts are nullable Doubles, but addedValue and modelGuidePrice are
 * Strings. IDs and counters are ints, so a missing value reads as 0 rather than null.
 */
public class ViewPriceInfo {

	/**
	 * 车型名称
	 */
	public String modelName;

	/**
	 * 总价
	 */
	public Double totalPrice;

	/**
	 * 裸车价
	 */
	public Double nakedCarPrice;

	/**
	 * 保费
	 */
	public Double premium;

	/**
	 * 购置税
	 */
	public Double purchaseTax;

	/**
	 * 车船税
	 */
	public Double licenseTax;

	/**
	 * 报价时间
	 */
	public String purDate;

	/**
	 * 其他费用
	 */
	public String addedValue;

	/**
	 * 增值税
	 */
	public Double valueAddedTax;

	/**
	 * 点赞数
	 */
	public int favoritesCount;

	/**
	 * 4S价格
	 */
	public String modelGuidePrice;

	/**
	 * 报价城市ID
	 */
	public int purCity;

	/**
	 * 报价城市名称
	 */
	public String purCityName;

	/**
	 * 审核状态
	 */
	public int state;

	/**
	 * 车系ID
	 */
	public int purSeriesId;

	/**
	 * 车系名称
	 */
	public String seriesName;

	/**
	 * 点击数目
	 */
	public int clickCount;

	/**
	 * 最高点击
	 */
	public int topCount;

	/**
	 * 车型ID
	 */
	public int purModelId;

	/**
	 * 图片ID
	 */
	public int picId;

	/**
	 * 图片路径
	 */
	public String picUrl;

	/**
	 * 报价ID
	 */
	public int id;

	/**
	 * 车系图片
	 */
	public String seriesImageUrl;

}
