package com.iflytek.speech;

/**
 * Stand-in for the speech service's error: why recognition ended without text.
 */
public class SpeechError {
	private String desc;

	public SpeechError(String desc) {
		this.desc = desc;
	}

	public String getErrorDesc() {
		return desc;
	}
}
