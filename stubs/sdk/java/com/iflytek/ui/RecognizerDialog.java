/*
 * Uses neither the params given to the constructor nor anything passed to setEngine, whereas
 * iFlytek's dialog takes its app settings, engine and grammar from them.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Stand-in for the speech service's recognition dialog. There is no microphone: the words typed
 * into its field stand for speech. OK gives them as one result, then an empty last batch, then
 * onEnd(null); cancel ends with a SpeechError.
 */
public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener mListener;
	private EditText mSpeech;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("请说话");
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mSpeech = new EditText(context);
		root.addView(mSpeech);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(mSpeech.getText().toString()));
				mSpeech.setText("");
				if (mListener != null) {
					mListener.onResults(results, false);
					mListener.onResults(new ArrayList<RecognizerResult>(), true);
					mListener.onEnd(null);
				}
			}
		});
		root.addView(ok);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		root.addView(cancel);
		setContentView(root);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mSpeech.setText("");
				if (mListener != null) {
					mListener.onEnd(new SpeechError("识别已取消"));
				}
			}
		});
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

}
