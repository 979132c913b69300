/*
 * Draws one extra header view over the top of the list. The header is not a child: onMeasure and
 * onLayout measure and place it by hand, and dispatchDraw draws it after the rows.
 * configureHeaderView runs at each layout and from a scroll listener such as
 * MyBaseAdapter.onScroll. It asks the adapter for the header state at the first visible position,
 * has the adapter fill the header with an alpha, and moves the header.
 */
package com.lib.engine.render.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lib.engine.base.IPinnedHeaderAdapter;
import com.lib.engine.base.IPinnedHeaderListView;

/**
 * A list that keeps the header of the top row's section pinned above the rows; the next section
 * pushes it up. The adapter says the header's state and fills it (IPinnedHeaderAdapter).
 */
public class PinnedHeaderListView extends ListView implements IPinnedHeaderListView {

	private IPinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set only by configureHeaderView; dispatchDraw draws the header only while this is true.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other kind of adapter leaves mAdapter null, and configureHeaderView then does
		// nothing.
		mAdapter = adapter instanceof IPinnedHeaderAdapter ? (IPinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, because the list does not measure a view that is
			// not its child.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Puts the header at the top, then lets the state of the first visible row move or
			// hide it.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case IPinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;

		case IPinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			// Moves the header back to the top only if an earlier push left it elsewhere.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;

		case IPinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The top row is its section's last: the header moves up with that row's bottom.
			View firstView = getChildAt(0);
			// With no rows on screen, the bottom counts as the header height, which leaves the
			// header in place.
			int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
			// Example with a 40 px header and the top row's bottom at 10: y = 10 - 40 = -30 and
			// alpha = 255 * (40 - 30) / 40 = 63 by integer division. A bottom at or below 40 keeps
			// y at 0 and alpha at 255.
			int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
			int alpha = bottom < mHeaderViewHeight ? 255 * (mHeaderViewHeight + y) / mHeaderViewHeight : 255;
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	/** Shows the row at position (a section's first) at the top. */
	@Override
	public void setSpecifiedSection(int position) {
		setSelection(position);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it covers them, using the list's drawing time as a child
			// would.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
