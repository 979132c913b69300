/*
 * Holds shared string and int constants: storage path fragments, request codes, key names, table
 * names and literal text values. Several constants share the same string value, so they are equal
 * at runtime even though they are declared separately.
 */
package com.raldero.cjx.util;

public class C {

	/**
	 * Both paths sit below MAPPFILESPATH and keep their leading slash, as M_NOMEDIA does, so
	 * joining them to a base path needs no extra separator.
	 */
	public static final String M_IMG = "/vendorapp/sample_app/img";
	public static final String M_CACHE= "/vendorapp/sample_app/cache";
	public static final String M_NOMEDIA = "/.nomedia";

	public static final String INVALID_TEXT = "-";
	public static final String NULL = "null";
	public static final int PAGE_SIZES = 10;

	/**
	 * These are distinct request codes, 100, 101 and 102. A new code must not reuse any of them,
	 * or results for different requests could not be told apart.
	 */
	public final static int REQUEST_CODE_CARMODE = 100;
	public final static int REQUEST_CODE_LOGIN = 101;
	public final static int REQUEST_CODE_CITY = 102;

	public static final String DETAILS_FROM = "details_from";
	/**
	 * CITY_NAME and CITY_ID hold a city name and its id as values, while CITYNAME and CITYID hold
	 * key names; keep the two pairs apart.
	 */
	public static final String CITY_NAME = "北京";
	public static final String CITY_ID = "1";
	public static final String CITYID ="cityId";
	public static final String BRANDID ="brandId";
	public static final String SERIESTYPE = "seriesType";
	/**
	 * These are int codes 1 and 2, declared beside the SERIESTYPE key name.
	 */
	public static final int SERIESTYPE_NAME = 1;
	public static final int SERIESTYPE_ID = 2;
	public static final String SERIESID = "seriesId";
	public static final int PRO_ID = 202;
	
	public static final String BRANDNAME = "brandName";
	public static final String SERIESNAME = "seriesName";
	public static final String MODELNID = "modelId";
	public static final String MODELNAME = "modelName";
	public static final String PRICEID = "PriceId";
	/**
	 * PRICE_ID, DING_ID and FAVORITE_ID all equal "id". Changing one of them does not change the
	 * others.
	 */
	public static final String PRICE_ID = "id";
	public static final String CITYNAME = "cityName";
	public static final String PROVINCEID = "provinceId";
	/**
	 * These flags are held as the text "ok" and "no", like TRUE and FALSE, not as booleans.
	 */
	public static final String TOPNUM_OK = "ok";
	public static final String TOPNUM_NO = "no";
	public static final String ISNEEDGUESSICON ="isNeedGuessIcon";
	
	public static final String MAPPFILESPATH = "/vendorapp/sample_app";
	public static final String MAPPNAME = "sample_app";
	/**
	 * This is the int sentinel value -999.
	 */
	public static final int INVALID = -999;
	public static final String SEARCH_VALUE = "search_value";

	public static final String TRUE = "true";
	public static final String FALSE = "false";
	

	/** app config, include all kind of config */
	public final static String USER_CONFIG = "user_config";


	public static final String SINAWEIBO = "sinaweibo";
	public static final String QQWEIBO = "qqweibo";
	public static final String RENREN = "renren";
	
	public static final String TABLE_DING = "ding"; 
	public static final String TABLE_FAVORITE = "favorite"; 
	
	public static final String DING_ID = "id";

	// 上传
	public static final String TYPE_UPLOAD = "upload";
	public static final String TYPE_UPLOAD_FAVORITE = "upload_favorite_type";
	public static final String ALLOW_GPS_POSTION = "allow_gps_postion";
	public static final String ACTIVITY_TITLE = "activity_title";
	
	//收藏
	public static final String TYPE_FAVORITE = "favorite";
	public static final String FAVORITE_ID = "id";
	/**
	 * FAVORITE_SERIESNAME and FAVORITE_MODELNAME repeat the values of SERIESNAME and MODELNAME.
	 */
	public static final String FAVORITE_SERIESNAME = "seriesName";
	public static final String PURCITYID = "Pur_cityId";
	public static final String PURMODELID = "Pur_modelId";
	public static final String FAVORITE_MODELNAME = "modelName";
	public static final String FAVORITE_PURCITYNAME = "purCityName";
	public static final String FAVORITE_PURDATE = "purDate";
	public static final String FAVORITE_PICURL = "picUrl";
	public static final String FAVORITE_TOTALPRICE = "totalPrice";
	

}
