/*
 * Static string checks and rewrites: blank tests, an 11-digit mobile pattern, a width count, a
 * price filter and character replacement for file names. None of the methods keeps state.
 */
package com.lib.utils;

import com.raldero.cjx.util.C;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * A 1, then a digit from 3 to 9, then nine more digits, with nothing before or after.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 为null或只有空白时返回true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否为11位的大陆手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * 字符串长度，非ASCII字符(如汉字)算两个
	 */
	public static int getStringLength(String str) {
		if (str == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// Any character outside ASCII counts as 2, so "ab汉" gives 4.
			length += str.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/**
	 * 价格为空、"null"或0时返回C.INVALID_TEXT，否则原样返回
	 */
	public static String checkPrice(String price) {
		if (isNull(price) || C.NULL.equals(price.trim())) {
			return C.INVALID_TEXT;
		}
		try {
			// Parsing catches zero in any spelling, such as "0.00". Text that is not a number
			// falls through and is returned unchanged, and like every non-zero value it is not
			// trimmed.
			if (Double.parseDouble(price.trim()) == 0) {
				return C.INVALID_TEXT;
			}
		} catch (NumberFormatException e) {
		}
		return price;
	}

	public static List<String> getListFormString(String[] strings) {
		// Copied into an ArrayList so callers can add and remove items, which the fixed-size
		// Arrays.asList view does not allow.
		return new ArrayList<String>(Arrays.asList(strings));
	}

	/**
	 * 去掉空格、制表符和换行
	 */
	public static String replaceBlank(String str) {
		// Other whitespace, such as full-width spaces, is kept.
		return str == null ? null : str.replaceAll("[ \\t\\r\\n]", "");
	}

	/**
	 * 把URL转成可作文件名的字符串
	 */
	public static String replaceUrlWithPlus(String url) {
		if (url == null) {
			return null;
		}
		return url.replaceAll("[.:/,%?&=*\"<>|\\\\]", "+").replaceAll("\\++", "+");
	}
}
