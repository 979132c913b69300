/*
 * Computes an MD5 hex string from a text's UTF-8 bytes.
 */
package com.lib.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * UTF-8字节的MD5，32位小写十六进制
	 */
	public static String getMD532(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte print as two digits, so -1 becomes "ff".
				// %02x pads 10 to "0a", so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Callers get null rather than an exception when hashing fails.
			return null;
		}
	}
}
