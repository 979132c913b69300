package com.umeng.update;

/**
 * Stand-in for the update service's answer: the newest version the server offers.
 */
public class UpdateResponse {
	public int versionCode;
	public String versionName;
	public String url;
}
