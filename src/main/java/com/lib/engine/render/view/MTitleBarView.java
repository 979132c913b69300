/*
 * Title bar with a centre title and left and right text buttons, inflated into this layout.
 * Backgrounds are read from static drawable IDs on BaseApplication when the bar is built, so those
 * must be set before construction. Each init method makes its view visible, sets its text,
 * attaches the listener when one is given, and returns the TextView so the caller can style it
 * further.
 */
package com.lib.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.R;
import com.lib.BaseApplication;

public class MTitleBarView extends RelativeLayout {
	private Context mContext;
	private TextView mCenterTitle;
	private TextView mLeftBtn;
	private TextView mRightBtn;

	public MTitleBarView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View container = mInflater.inflate(R.layout.common_title_bar_page, this);
		// A titleBarDrawable of -1 means no background resource was configured, so plain black is used
		// instead.
		if (BaseApplication.titleBarDrawable == -1) {
			container.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			container.setBackgroundResource(BaseApplication.titleBarDrawable);
		}
		mCenterTitle = (TextView) container.findViewById(R.id.center_title);
		mLeftBtn = (TextView) container.findViewById(R.id.left_button);
		// The button drawables are applied without the -1 check used for the container, so
		// leftBtnDrawable and rightBtnDrawable must hold real resource IDs.
		mLeftBtn.setBackgroundResource(BaseApplication.leftBtnDrawable);
		mRightBtn = (TextView) container.findViewById(R.id.right_button);
		mRightBtn.setBackgroundResource(BaseApplication.rightBtnDrawable);
	}

	/**
	 * Returns null only when the layout has no center_title view. Otherwise each call returns the
	 * same TextView, so changes made through it persist.
	 */
	public TextView initCenterTitle(int resId) {
		if (mCenterTitle == null) {
			return null;
		} else {
			if (mCenterTitle.getVisibility() != View.VISIBLE) {
				mCenterTitle.setVisibility(View.VISIBLE);
			}
			// setText(int) looks the string up in resources, so resId must be a string resource
			// ID, not a number to display.
			mCenterTitle.setText(resId);
			return mCenterTitle;
		}
	}

	public TextView initCenterTitle(String title) {
		if (mCenterTitle == null) {
			return null;
		} else {
			if (mCenterTitle.getVisibility() != View.VISIBLE) {
				mCenterTitle.setVisibility(View.VISIBLE);
			}
			mCenterTitle.setText(title);
			return mCenterTitle;
		}
	}

	/**
	 * A null listener leaves any earlier listener attached rather than removing it, so a second
	 * call with null keeps the old click behaviour while the text is replaced.
	 */
	public TextView initLeftButton(int resId, View.OnClickListener mClickListener) {
		if (mLeftBtn == null) {
			return null;
		} else {
			if (mLeftBtn.getVisibility() != View.VISIBLE) {
				mLeftBtn.setVisibility(View.VISIBLE);
			}
			mLeftBtn.setText(resId);
			if (mClickListener != null) {
				mLeftBtn.setOnClickListener(mClickListener);
			}
			return mLeftBtn;
		}
	}

	public TextView initLeftButton(String title, View.OnClickListener mClickListener) {
		if (mLeftBtn == null) {
			return null;
		} else {
			if (mLeftBtn.getVisibility() != View.VISIBLE) {
				mLeftBtn.setVisibility(View.VISIBLE);
			}
			mLeftBtn.setText(title);
			if (mClickListener != null) {
				mLeftBtn.setOnClickListener(mClickListener);
			}
			return mLeftBtn;
		}
	}

	/**
	 * The same rules as the left button apply: text is replaced on each call, a null listener
	 * keeps the previous one, and null is returned only when the layout lacks the view.
	 */
	public TextView initRightButton(int resId, View.OnClickListener mClickListener) {
		if (mRightBtn == null) {
			return null;
		} else {
			if (mRightBtn.getVisibility() != View.VISIBLE) {
				mRightBtn.setVisibility(View.VISIBLE);
			}
			mRightBtn.setText(resId);
			if (mClickListener != null) {
				mRightBtn.setOnClickListener(mClickListener);
			}
			return mRightBtn;
		}
	}

	public TextView initRightButton(String title, View.OnClickListener mClickListener) {
		if (mRightBtn == null) {
			return null;
		} else {
			if (mRightBtn.getVisibility() != View.VISIBLE) {
				mRightBtn.setVisibility(View.VISIBLE);
			}
			mRightBtn.setText(title);
			if (mClickListener != null) {
				mRightBtn.setOnClickListener(mClickListener);
			}
			return mRightBtn;
		}
	}
}
