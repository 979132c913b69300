package com.raldero.cjx.model;

/**
 * Quote shown as a recommendation. It carries the same fields as GuessInfo; when a value is
 * missing, the int counters and IDs stay 0 and the Double amounts stay null.
 */
public class RecommendInfo {

	/**
	 * 报价ID
	 */
	public int id;

	/**
	 * 保费
	 */
	public Double premium;

	/**
	 * 车系ID
	 */
	public int purSeriesId;

	/**
	 * 车系名称
	 */
	public String seriesName;

	/**
	 * 车系图片
	 */
	public String seriesImageUrl;

	/**
	 * 购置税
	 */
	public Double purchaseTax;

	/**
	 * 购买时间
	 */
	public String purDate;

	/**
	 * 购买城市ID
	 */
	public int purCity;

	/**
	 * 购买城市名称
	 */
	public String purCityName;

	/**
	 * 增值税
	 */
	public Double valueAddedTax;

	/**
	 * 点赞数目
	 */
	public int favoritesCount;

	/**
	 * 车船使用税
	 */
	public Double licenseTax;

	/**
	 * 总价格
	 */
	public Double totalPrice;

	/**
	 * 车型ID
	 */
	public int purModelId;

	/**
	 * 车型名称
	 */
	public String modelName;

	/**
	 * 点击次数
	 */
	public int clickCount;

	/**
	 * 最高点击
	 */
	public int topCount;

	/**
	 * 状态
	 */
	public int state;

	/**
	 * 其他
	 */
	public String addedValue;

	/**
	 * 裸车价
	 */
	public Double nakedCarPrice;

	/**
	 * 图片ID
	 */
	public int picId;

	/**
	 * 4S指导价
	 */
	public String modelGuidePrice;

	public String picUrl;

}
