/*
 * Keeps an EditText at no more than maxLength characters by trimming the text after each change.
 */
package com.raldero.cjx.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框最多maxLength个字符，多出的部分被截掉
 */
public class MTextWatcher implements TextWatcher {
	private final int maxLength;
	private final EditText editText;

	public MTextWatcher(int maxLength, EditText editText) {
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			// Deleting from the Editable calls afterTextChanged again, and that pass sees a length
			// equal to maxLength and does nothing. With maxLength 5, pasting "abcdefg" leaves
			// "abcde" with the cursor at the end.
			s.delete(maxLength, s.length());
			editText.setSelection(s.length());
		}
	}
}
