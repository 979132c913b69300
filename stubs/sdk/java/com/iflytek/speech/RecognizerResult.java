package com.iflytek.speech;

/**
 * Stand-in for the speech service's result: one piece of recognised text.
 */
public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
