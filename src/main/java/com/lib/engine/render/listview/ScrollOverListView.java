package com.lib.engine.render.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of PullDownView: tells it whether the first row is at the top, and when the rows have
 * been scrolled to their end.
 */
public class ScrollOverListView extends ListView {

	interface OnScrollOverListener {
		void onScrollToBottom();
	}

	private OnScrollOverListener mOnScrollOverListener;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/**
	 * The list calls this after each scroll and layout; the rows end where the footers begin.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int rows = getCount() - getFooterViewsCount();
		if (mOnScrollOverListener != null && rows > 0 && getLastVisiblePosition() >= rows) {
			mOnScrollOverListener.onScrollToBottom();
		}
	}
}
