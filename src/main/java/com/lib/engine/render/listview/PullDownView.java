/*
 * Stacks a pull header of zero height above a ScrollOverListView that carries a load-more footer,
 * and runs a small state machine. IDLE, PULL and RELEASE cover a finger dragging the header open;
 * REFRESHING or LOADING_MORE last while the listener works. A downward drag on a list at its top
 * becomes a pull. Letting go past the header height calls onRefresh, and reaching the last row or
 * tapping the footer calls onLoadMore. The caller ends either one with a notify method, which
 * returns the view to IDLE, closes the header and shows or hides the footer.
 */
package com.lib.engine.render.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with a pull-down header above it (not a row of the list, so row positions stay those of
 * the data) and a load-more footer after the rows.
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING_MORE = 4;

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private ScrollOverListView mListView;
	private View mHeader;
	private View mHeaderArrow;
	private TextView mHeaderText;
	private TextView mHeaderDate;
	private View mHeaderLoading;
	private TextView mFooterText;
	private View mFooterLoading;
	private OnPullDownListener mOnPullDownListener;
	/**
	 * Pixel height from a dimension resource. A refresh needs a drag that opens the header at
	 * least this far, and the header is held open at this height while refreshing.
	 */
	private int mHeaderHeight;
	/**
	 * Minimum downward move in pixels before an idle drag counts as a pull, so small moves still
	 * scroll the list.
	 */
	private int mDeviation;
	/**
	 * A pull or a load-more starts only from STATE_IDLE; from REFRESHING or LOADING_MORE only a
	 * notify call leads back to it.
	 */
	private int mState = STATE_IDLE;
	/**
	 * False until a notify call says more data exists, so no load-more runs before the first data.
	 */
	private boolean mHasMore = false;
	/**
	 * Y of the last ACTION_DOWN, recorded in both touch methods; pull distances are measured from
	 * it.
	 */
	private float mDownY;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);
		mDeviation = getResources().getDimensionPixelSize(R.dimen.pulldown_move_deviation);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.pulldown_header, this, false);
		mHeaderArrow = mHeader.findViewById(R.id.pulldown_header_arrow);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.pulldown_header_date);
		mHeaderLoading = mHeader.findViewById(R.id.pulldown_header_loading);
		// Height 0 keeps the header hidden until a pull sets it.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);
		View footer = inflater.inflate(R.layout.pulldown_footer, mListView, false);
		mFooterText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = footer.findViewById(R.id.pulldown_footer_loading);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Not selectable, so a tap on it is no row click.
		mListView.addFooterView(footer, null, false);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Hides the footer text until a notify call says that more data exists.
		showFooter(false);
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/** The first data is shown; true: there is nothing more to load. */
	public void notifyDidDataLoad(boolean isNoMore) {
		endLoading(isNoMore);
	}

	/** The refresh has ended; true: there is nothing more to load. */
	public void notifyDidRefresh(boolean isNoMore) {
		// Shows the refresh time as hours and minutes in the default time zone, for example 14:05.
		mHeaderDate.setText(getResources().getString(R.string.app_list_header_refresh_last_update,
				new SimpleDateFormat("HH:mm").format(new Date())));
		mHeaderDate.setVisibility(View.VISIBLE);
		endLoading(isNoMore);
	}

	/** The next page is shown (or failed); true: there is nothing more to load. */
	public void notifyDidLoadMore(boolean isNoMore) {
		endLoading(isNoMore);
	}

	private void endLoading(boolean isNoMore) {
		mState = STATE_IDLE;
		mHeaderLoading.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		// Closes the header whatever opened it.
		setHeaderHeight(0);
		showFooter(!isNoMore);
	}

	private void showFooter(boolean hasMore) {
		mHasMore = hasMore;
		// Resets the footer to its idle text with the spinner hidden, so a finished load-more
		// leaves no spinner.
		mFooterLoading.setVisibility(View.GONE);
		mFooterText.setText(R.string.app_list_footer_more);
		mFooterText.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = height;
		// The new height takes effect only after the next layout pass.
		mHeader.requestLayout();
	}

	@Override
	public void onScrollToBottom() {
		if (mState == STATE_IDLE && mHasMore) {
			// Reached during the list's layout: start loading after it.
			post(new Runnable() {
				@Override
				public void run() {
					// loadMore checks the state again. If repeated scroll calls posted several
					// runnables, only the first starts a load: it sets LOADING_MORE and the rest
					// return.
					loadMore();
				}
			});
		}
	}

	private void loadMore() {
		// Also reached from a footer tap, so the same guards apply there; with no listener set,
		// nothing changes.
		if (mState == STATE_IDLE && mHasMore && mOnPullDownListener != null) {
			mState = STATE_LOADING_MORE;
			mFooterText.setText(R.string.app_list_footer_more_ing);
			mFooterLoading.setVisibility(View.VISIBLE);
			mOnPullDownListener.onLoadMore();
		}
	}

	private void refresh() {
		// Set before the listener is called, so a notify call made inside onRefresh still returns
		// the view to IDLE.
		mState = STATE_REFRESHING;
		setHeaderHeight(mHeaderHeight);
		mHeaderText.setText(R.string.app_list_header_refreshing);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderLoading.setVisibility(View.VISIBLE);
		if (mOnPullDownListener != null) {
			mOnPullDownListener.onRefresh();
		}
	}

	/** Follows the finger: the header opens by half the distance moved. */
	private void pull(float y) {
		// The cast comes before the division, so the pixel distance is truncated first. Example
		// with a header height of 60: a 125 px drag gives 125 / 2 = 62, which is at least 60, so
		// RELEASE. A move above the start point gives 0.
		int height = Math.max(0, (int) (y - mDownY) / 2);
		mState = height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
		mHeaderText.setText(mState == STATE_RELEASE ? R.string.app_list_header_refresh_up
				: R.string.app_list_header_refresh_down);
		// Turns the arrow over once letting go would refresh.
		mHeaderArrow.setRotation(mState == STATE_RELEASE ? 180 : 0);
		setHeaderHeight(height);
	}

	private boolean canPull(MotionEvent ev) {
		// Once a pull has begun, every move continues it, even one back upward. From IDLE a pull
		// needs a downward move beyond mDeviation with the list at its top.
		return mState == STATE_PULL || mState == STATE_RELEASE
				|| (mState == STATE_IDLE && ev.getY() - mDownY > mDeviation && mListView.isAtTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && canPull(ev)) {
			pull(ev.getY());
			// Taking the event sends the rest of the gesture to onTouchEvent instead of the list.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (canPull(ev)) {
				pull(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go past the threshold starts a refresh with the header held open; short of
			// it, the header closes and no listener is called.
			if (mState == STATE_RELEASE) {
				refresh();
			} else if (mState == STATE_PULL) {
				mState = STATE_IDLE;
				setHeaderHeight(0);
			}
			break;
		}
		// Consuming every event keeps the following moves and the UP coming to this view.
		return true;
	}
}
