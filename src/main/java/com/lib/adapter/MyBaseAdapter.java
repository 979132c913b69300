package com.lib.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.lib.engine.base.IPinnedHeaderAdapter;
import com.lib.engine.base.IPinnedHeaderListView;

import java.util.Arrays;

/**
 * Adapter of a PinnedHeaderListView whose rows come in sections: it tells the list which section
 * header to pin, and has the list place it again on each scroll.
 */
public abstract class MyBaseAdapter extends BaseAdapter implements IPinnedHeaderAdapter,
		AbsListView.OnScrollListener {

	protected SectionIndexer mIndexer;

	/**
	 * sections[i] holds counts[i] rows, the sections following one another from row 0.
	 */
	public void initSectionIndexer(String[] sections, int[] counts) {
		mIndexer = new Indexer(sections, counts);
	}

	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	private int getPositionForSection(int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int section = getSectionForPosition(position);
		if (section < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof IPinnedHeaderListView) {
			((IPinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private static class Indexer implements SectionIndexer {
		private final String[] mSections;
		private final int[] mPositions;

		Indexer(String[] sections, int[] counts) {
			mSections = sections;
			mPositions = new int[counts.length];
			int position = 0;
			for (int i = 0; i < counts.length; i++) {
				mPositions[i] = position;
				position += counts[i];
			}
		}

		@Override
		public Object[] getSections() {
			return mSections;
		}

		@Override
		public int getPositionForSection(int section) {
			if (section < 0 || section >= mPositions.length) {
				return -1;
			}
			return mPositions[section];
		}

		/** The last section whose first row is at or before position. */
		@Override
		public int getSectionForPosition(int position) {
			if (position < 0 || mPositions.length == 0) {
				return -1;
			}
			int index = Arrays.binarySearch(mPositions, position);
			return index >= 0 ? index : -index - 2;
		}
	}
}
