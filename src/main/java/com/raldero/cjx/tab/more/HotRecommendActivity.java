/*
 * Configures BaseHotRecommendActivity in initInfo. It sets row background selectors for single,
 * top, middle and bottom list positions, the page background, the program id from C, and a title
 * taken from the "activity_title" extra.
 */
package com.raldero.cjx.tab.more;

import com.raldero.cjx.R;
import com.raldero.cjx.util.C;
import com.lib.activity.BaseHotRecommendActivity;

/**
 * 热门推荐应用
 *  
 */
public class HotRecommendActivity extends BaseHotRecommendActivity {
	
	
	@Override
	public void initInfo() {
		mListItemSingleBG = R.drawable.list_item_single_selector;
		mListItemTopBG = R.drawable.list_item_top_selector;
		mListItemMiddleBG = R.drawable.list_item_middle_selector;
		mListItemBottomBG = R.drawable.list_item_bottom_selector;
		mLayoutBG = R.drawable.bg;
		progId = C.PRO_ID;
		title = getIntent().getStringExtra("activity_title");
		
	}
	
	
	
}
