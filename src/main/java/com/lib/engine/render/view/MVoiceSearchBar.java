/*
 * Search bar with a text field and voice, search and delete buttons. The voice button opens an
 * iFlytek RecognizerDialog. Its results are written into the field through onResults, and its
 * errors are shown as a toast in onEnd. Search and delete pass the field to the SearchListener,
 * and delete clears the text first.
 */
package com.lib.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.R;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lib.engine.render.dialog.MToastDialog;

import java.util.ArrayList;

public class MVoiceSearchBar extends LinearLayout implements
		RecognizerDialogListener, View.OnClickListener {

	private Context mContext;
	private Button voice, search, delete;
	private RecognizerDialog iatDialog;

	private EditText editText;
	private SearchListener mSearchListener;
	private StringBuilder builder = null;

	public MVoiceSearchBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MVoiceSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.search_bar, this);
		voice = (Button) view.findViewById(R.id.voice_button);
		voice.setOnClickListener(this);

		search = (Button) view.findViewById(R.id.search_button);
		search.setOnClickListener(this);

		delete = (Button) view.findViewById(R.id.delete_msg);
		delete.setOnClickListener(this);

		editText = (EditText) view.findViewById(R.id.input_et);

		// The dialog is built once per bar, with an appid parameter string read from the app_id
		// resource, and is reused for every voice input.
		iatDialog = new RecognizerDialog(mContext, "appid="
				+ mContext.getString(R.string.app_id));
		builder = new StringBuilder();
	}

	@Override
	public void onEnd(SpeechError error) {
		// A null error shows nothing. Otherwise the error's description is shown as a toast.
		if (error != null) {
			MToastDialog.showMsg(mContext, error.getErrorDesc());
		}
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Each batch is appended to the buffer, and the whole buffer replaces the field text with
		// the cursor at the end. The final batch then resets the buffer for the next session.
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		// Example: batches "new" and then "york" put "new" and then "newyork" in the field,
		// because the text is replaced each time rather than appended.
		editText.setText(builder);
		editText.setSelection(editText.length());
		if (isLast) {
			builder = new StringBuilder();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == voice.getId()) {
			showVoiceDialog();
		} else if (id == search.getId()) {
			// With no listener the search button does nothing. The listener receives the EditText
			// itself and its text as it is at click time.
			if (mSearchListener != null) {
				mSearchListener.search(editText, editText.getText().toString());
			}

		} else if (id == delete.getId()) {
			// The field is cleared even when no listener is set, and clear only tells the listener
			// afterwards.
			editText.setText("");
			if (mSearchListener != null) {
				mSearchListener.clear(editText);
			}
		}
	}

	private void showVoiceDialog() {
		// The engine and listener are set again before every show, so each session reports its
		// results and errors to this bar.
		iatDialog.setEngine("sms", null, null);
		iatDialog.setListener(this);
		iatDialog.show();
	}

	public void setEditTextHit(String hint) {
		editText.setHint(hint);
	}

	public void setEditTextHit(int hint) {
		editText.setHint(hint);
	}

	/**
	 * The cursor is moved to the end so further typing follows the given text.
	 */
	public void setEditText(String content) {
		editText.setText(content);
		editText.setSelection(editText.length());
	}

	public void setSearchListener(SearchListener searchListener) {
		this.mSearchListener = searchListener;
	}

	public interface SearchListener {
		void search(View view, String content);

		void clear(View view);
	}
}
