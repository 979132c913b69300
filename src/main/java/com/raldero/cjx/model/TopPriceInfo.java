/*
 * Holds one quote with its price breakdown as nullable Double values, the date, guide price and
 * extra charges as strings, and int ids, counts and state for its city, series, model and picture.
 */
package com.raldero.cjx.model;

public class TopPriceInfo {

	/**
	 * 车型名称
	 */
	public String modelName;

	public Double totalPrice;

	public Double nakedCarPrice;

	public Double premium;

	public Double purchaseTax;

	public Double licenseTax;

	public String purDate;

	public String addedValue;

	public Double valueAddedTax;

	public int favoritesCount;

	/**
	 * 4S店价格
	 */
	public String modelGuidePrice;

	public int purCity;

	public String purCityName;

	public int state;

	public int purSeriesId;

	public String seriesName;

	public int clickCount;

	public int topCount;

	public int purModelId;

	public int picId;

	public String picUrl;

	/**
	 * ID
	 */
	public int id;

	public String seriesImageUrl;
}
