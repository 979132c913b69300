/*
 * Holds one suggested quote row. GuessLikeActivity parses a JSON array of these with Gson, which
 * matches fields by name; missing price values stay null, and missing int fields stay 0.
 */
package com.raldero.cjx.model;

public class GuessInfo {

	public int id;

	public Double premium;

	public int purSeriesId;

	public Double purchaseTax;

	public String purDate;

	public int purCity;

	public Double valueAddedTax;

	public int favoritesCount;

	public Double licenseTax;

	public Double totalPrice;

	public int purModelId;

	public int clickCount;

	public int topCount;

	public int state;

	public String addedValue;

	public Double nakedCarPrice;

	public int picId;

	public String modelName;

	public String modelGuidePrice;

	public String purCityName;

	public String seriesName;

	public String picUrl;

	public String seriesImageUrl;
}
