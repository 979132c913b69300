package com.raldero.cjx;

/**
 * 应用接口地址
 * 
 * @name AppApplicationApi
 */
public class AppApplicationApi {
	private static final String HOST = "http://api.tool.autoprice.example/mobile/";

	/** 品牌列表 */
	public static final String BRAND_URL = HOST + "downCarBrandList.do";
	/** 车系列表: brandId= 或 seriesName= */
	public static final String SERIES_URL = HOST + "downCarSeriesList.do?";
	/** 车型列表: seriesId= */
	public static final String MODELS_URL = HOST + "downCarModelList.do?";
	/** 查看价格 */
	public static final String VIEW_PRICE_URL = HOST + "downCarPriceList.do?";
	/** 价格排行 */
	public static final String TOP_PRICE_URL = HOST + "downTopCarPriceList.do?";
	/** 推荐 */
	public static final String RECOMMEND_URL = HOST + "downRecommendCarPriceList.do";
	/** 猜你喜欢 */
	public static final String GUESS_URL = HOST + "downGuessCarPriceList.do?";
	/** 价格曲线: modelId, cityId */
	public static final String CURVE_URL = HOST + "downCarPriceCurve.do";
	/** 价格详情: id= */
	public static final String CARPRICEBYID = HOST + "downCarPriceById.do?";
	/** 顶: id= */
	public static final String PRICETOPCOUNT = HOST + "addCarPriceTopCount.do?";
	/** 收藏: id= */
	public static final String PRICEFAVORITECOUNT = HOST + "addCarPriceFavoriteCount.do?";
	/** 意见反馈 */
	public static final String FEED_BACK_URL = HOST + "feedBack.do";
}
