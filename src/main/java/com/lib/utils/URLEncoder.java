/*
 * UTF-8 URL encoding and decoding through java.net. Both methods pass null through and return the
 * input unchanged if the conversion throws.
 */
package com.lib.utils;

import java.net.URLDecoder;

/**
 * UTF-8的URL编码和解码
 */
public class URLEncoder {

	public static String urlEncoder(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Spaces become "+" and each non-ASCII UTF-8 byte becomes a %XX escape.
			return java.net.URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * 无法解码时原样返回
	 */
	public static String urlDecoder(String str) {
		if (str == null) {
			return null;
		}
		try {
			// A malformed escape such as "%zz" makes decode throw, so the text comes back
			// unchanged. A "+" decodes to a space.
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}
}
