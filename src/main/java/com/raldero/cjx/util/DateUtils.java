/*
 * Inserts hyphens into a yyyyMMdd string. An input shorter than eight characters makes substring
 * throw.
 */
package com.raldero.cjx.util;

/**
 * 日期格式转换
 */
public class DateUtils {

	/**
	 * "yyyyMMdd" 转为 "yyyy-MM-dd"，如 "20130512" 得 "2013-05-12"
	 */
	public static String formatDate(String date) {
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}
}
