/*
 * Holds price-curve summary figures: highest, lowest and average price, plus the city with the
 * lowest price.
 */
package com.raldero.cjx.model;

public class PriceCurveInfos {

	/**
	 * 价格最高
	 */
	public Double maxPrice;

	/**
	 * 价格最低
	 */
	public Double minPrice;

	/**
	 * 平均价格
	 */
	public Double avgPrice;

	/**
	 * 购入城市ID
	 */
	public int minPricePurCity;

	/**
	 * 购入城市名称
	 */
	public String minPricePurCityName;

	public Double minPriceForAll;
}
