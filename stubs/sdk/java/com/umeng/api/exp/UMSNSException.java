package com.umeng.api.exp;

/**
 * Stand-in for the social service's error: why an authorisation failed.
 */
public class UMSNSException extends Exception {

	public UMSNSException(String message) {
		super(message);
	}
}
