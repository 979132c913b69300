/*
 * Lists car brands grouped by letter, drawing a letter header above the first brand of each group.
 * setSectionAdapter sets the list, counts consecutive runs of equal letters, and builds the
 * section names, per-section sizes and a letter-to-first-position map. Touching a letter then
 * scrolls the parent list to that position. It also shows the letter in a floating overlay window
 * for 1.5 s. setData swaps the rows without rebuilding these tables.
 */
package com.raldero.cjx.adapter;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.model.BrandInfo;
import com.lib.adapter.MyBaseAdapter;
import com.lib.engine.base.ILetterChangedListener;
import com.lib.engine.base.IPinnedHeaderListView;
import com.lib.engine.render.image.SmartImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 品牌适配器 汽车品牌列表
 * */
public class BrandAdapter extends MyBaseAdapter implements
		ILetterChangedListener {

	/**  布局填充器 */
	private LayoutInflater mLayoutInflater;
	/** 上下文 */
	private Context mContext;
	/** 品牌记录 */
	private List<BrandInfo> mBrandList;
	/** 字母浮动提示框体 */
	private TextView overlay;
	/** 字母浮动延时线程 */
	private OverlayThread overlayThread;
	/** 字母浮动提示框延时 */
	private Handler handler;
	/** 字母与位置映射表 */
    private HashMap<String, Integer> alphaIndexer;
    /** 父级（控件） */
    private IPinnedHeaderListView parent;
    /** 是否监听字母滑动行为 */
    private boolean monitorLetterScrollAction = true;
    /** 字母单元数量 */
	private int mSectionCounts;
	/** 字母单元内容 */
    private String[] mSections;
    /** 单元字母内包含的元素个数 */
	private int[] mCounts;
	
    public BrandAdapter(Context context){
    	mContext = context;
    	mLayoutInflater = LayoutInflater.from(mContext);
    }
	
	/**
	 * mBrandList must be assigned before updateTotalCount, because fillSections reads mBrandList
	 * while the count loop reads mLists; both must be the same list for the array sizes to match.
	 */
	public void setSectionAdapter(List<BrandInfo> mLists) {
		if(mLists != null){
			mBrandList = mLists;
			initOverlay();
			updateTotalCount(mLists);
			initSectionIndexer(mSections, mCounts);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化浮动提示框体
	 * */
	private void initOverlay() {
		if (overlay != null) {
			return;
		}
		// The overlay is added to the window manager only once. It is neither focusable nor
		// touchable, so touches pass through to the list; removeOverlay must remove it again.
		overlay = (TextView) mLayoutInflater.inflate(
		R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
		WindowManager.LayoutParams.TYPE_APPLICATION,
		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
		PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);

	}
	
    
	/**
	 * Removes the letter overlay window; the owning activity calls it when it is destroyed.
	 */
	public void removeOverlay() {
		if (overlay != null) {
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
			overlay = null;
		}
	}

	/**
	 * Section tables and the letter map remain those from the last setSectionAdapter call.
	 */
	public void setData(List<BrandInfo> mLists) {
		if(mLists != null){
			mBrandList = mLists;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if(mBrandList == null) return 0;
		return mBrandList.size();
	}

	@Override
	public Object getItem(int position) {
		if(mBrandList == null) return null;
		return mBrandList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.brand_list_item_page,null);
		}
		LinearLayout titleView = (LinearLayout)convertView.findViewById(R.id.title);
		BrandInfo brand = mBrandList.get(position);
		// The header shows when the first character of the letter differs from the previous row's.
		// For letters "A","A","B", headers appear at rows 0 and 2. Every row sets the header's
		// visibility, so recycled views never keep a stale header.
		if(position == 0){
			setShortName(titleView, brand.letter);
		} else {
			String shortName = mBrandList.get(position-1).letter;
			char preShortName = shortName.charAt(0);
			char curShortName = brand.letter.charAt(0);
			if(curShortName != preShortName){
				setShortName(titleView, brand.letter);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
		SmartImageView imageView = (SmartImageView)convertView.findViewById(R.id.image);
		String imagePath= brand.logo;
		imageView.setImageUrl(imagePath, R.drawable.default_bk);
		TextView nameView = (TextView)convertView.findViewById(R.id.name);
		nameView.setText(brand.brandName);
		return convertView;
	}
	
	private void setShortName(LinearLayout titleView, String shortName){
		titleView.setVisibility(View.VISIBLE);
		TextView shortNameView = (TextView)titleView.findViewById(R.id.shortName);
		shortNameView.setText(shortName);
	}

	/**
	 * 计算字母与集合位置映射表的内容填充
	 * @param mLists 集合
	 * */
	private synchronized void updateTotalCount(List<BrandInfo> mLists) {
		String currentSection = null;
		mSectionCounts = 0;
		int size = mLists.size();
		for (int i = 0; i < size; i++) {
			BrandInfo item = mLists.get(i);
			// Counts runs, not distinct letters: "A","A","B" gives 2 sections, but "A","B","A"
			// gives 3, so the list must already be grouped by letter.
			if (!isTheSame(currentSection, item.letter)) {
				mSectionCounts++;
				currentSection = item.letter;
			}
		}
		fillSections();
	}
	
	/**
	 * 判断前后字符串是否一样
	 * @param previousSection 前者
	 * @param newSection 后者
	 * @return 一样返回true否则返回false
	 * */
	private boolean isTheSame(String previousSection, String newSection) {
		return previousSection == null ? newSection == null : previousSection
				.equals(newSection);
	}
	
	/**
	 * 计算字母在集合中的位置并存入映射表
	 * */
	private void fillSections() {
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];
		alphaIndexer = new HashMap<String, Integer>();
		int count = mBrandList.size();
		int newSectionIndex = 0;
		String previousSection = null;
		for (int i = 0; i < count; i++) {
			BrandInfo currentItem = mBrandList.get(i);
			String currentSection = currentItem.letter;
			if (!isTheSame(previousSection, currentSection)) {
				// For "A","A","B" the result is mSections {"A","B"}, mCounts {2,1} and
				// alphaIndexer {A:0, B:2}. If a letter appears in two runs, put keeps the later
				// start position.
				alphaIndexer.put(currentSection, i);
				mSections[newSectionIndex] = currentSection;
				previousSection = currentSection;
				newSectionIndex++;
			}
			// Each item counts in the section it belongs to.
			mCounts[newSectionIndex - 1]++;
		}
	}
	
	@Override
	public void onTouchingLetterChanged(String s) {
        if(null == parent || !monitorLetterScrollAction) {
            return;
        }
        // A letter with no brands has no entry, so nothing scrolls and no overlay is shown.
        Integer position = alphaIndexer.get(s);
        if(null != position) {
        	parent.setSpecifiedSection(position.intValue());
            // 显示提示框
            overlay.setText(s);
            overlay.setVisibility(View.VISIBLE);
            if(handler == null) {
            	handler = new Handler();
            }
            if(overlayThread == null) {
            	overlayThread = new OverlayThread();
            }
            // Cancelling the pending hide before reposting keeps the overlay visible until 1500 ms
            // after the last letter change, not the first.
            handler.removeCallbacks(overlayThread);
            handler.postDelayed(overlayThread, 1500);
        } 
	}
	
	/**
	 * 延时隐藏提示框
	 * */
	private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }
	
	/**
	 * 初始化父级控件及字母滑动监听参数
	 * @param parent 父级（控件）
	 * @param monitorLetterScrollAction 是否监听字母滑动行为
	 * */
	public void initParams(IPinnedHeaderListView parent, boolean monitorLetterScrollAction) {
    	this.parent = parent;
    	this.monitorLetterScrollAction = monitorLetterScrollAction;
    }
	
	/**
	 * IPinnedHeaderListView代理
	*/
	@Override
	public void configurePinnedHeader(View v, int position, int alpha) {
		int section = getSectionForPosition(position);
        // The position is mapped to a section index through the inherited indexer, and that
        // section's title is written into the pinned header.
        String title = (String) mIndexer.getSections()[section];
        ((TextView)v.findViewById(R.id.shortName)).setText(title);
	}
	

}
