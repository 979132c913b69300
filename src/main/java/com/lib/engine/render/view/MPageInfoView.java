/*
 * Overlay that switches among three panels inflated from one layout: a loading panel, a result
 * panel with a text line, and an error panel. Each show method makes the frame visible, makes one
 * panel visible and hides the other two. hideLoadingInfo hides the frame and every panel. A tap on
 * the error panel is passed to the registered RetryListener.
 */
package com.lib.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;

public class MPageInfoView extends FrameLayout implements View.OnClickListener {

	private Context mContext;
	private LinearLayout mLoadingError;
	private LinearLayout mLoadingPage;
	private LinearLayout mLoadingResult;
	private TextView mResult;
	private RetryListener mRetryListener;

	public MPageInfoView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MPageInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Passing this as the root attaches the layout's children to the frame, so the panels are
		// looked up under the returned view.
		View view = mInflater.inflate(R.layout.loading_page_info, this);
		mLoadingPage = (LinearLayout) view.findViewById(R.id.loadingPage);
		mLoadingResult = (LinearLayout) view.findViewById(R.id.loadingResult);
		mResult = (TextView) mLoadingResult
				.findViewById(R.id.loading_page_result);
		mLoadingError = (LinearLayout) view.findViewById(R.id.loadingError);
		mLoadingError.setOnClickListener(this);
	}

	/**
	 * The frame itself is hidden as well as the panels, so a later show call has to restore the
	 * frame's visibility, which each show method checks first.
	 */
	public void hideLoadingInfo() {
		setVisibility(View.GONE);
		mLoadingPage.setVisibility(View.GONE);
		mLoadingResult.setVisibility(View.GONE);
		mLoadingError.setVisibility(View.GONE);
	}

	public void showLoadingPage() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mLoadingPage.setVisibility(View.VISIBLE);
		mLoadingResult.setVisibility(View.GONE);
		mLoadingError.setVisibility(View.GONE);
	}

	public void showLoadingError() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mLoadingError.setVisibility(View.VISIBLE);
		mLoadingPage.setVisibility(View.GONE);
		mLoadingResult.setVisibility(View.GONE);
	}

	public void showLoadingResult() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mLoadingResult.setVisibility(View.VISIBLE);
		mLoadingPage.setVisibility(View.GONE);
		mLoadingError.setVisibility(View.GONE);
	}

	/**
	 * The text is set before the panel is shown, so the result panel does not flash the previous
	 * text.
	 */
	public void showLoadingResult(String tip) {
		mResult.setText(tip);
		showLoadingResult();
	}

	public void setRetryListner(RetryListener mRetryListener) {
		this.mRetryListener = mRetryListener;
	}

	/**
	 * Only the error panel has this listener. There is no null check here, so setRetryListner must
	 * be called before the error panel can be tapped, or the tap throws a NullPointerException.
	 */
	@Override
	public void onClick(View v) {
		if (v == mLoadingError) {
			mRetryListener.doRetry();
		}
	}

	public interface RetryListener {

		void doRetry();
	}
}
