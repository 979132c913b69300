/*
 * Dialog settings for the cache-clearing wait in MoreActivity.clear_cache: a fixed wait message,
 * no positive button, not cancelable, and a progress indicator.
 */
package com.raldero.cjx.tab.more;

import android.content.Context;

import com.lib.engine.render.dialog.MDialogParameters;

public class MClearCacheParameters extends MDialogParameters{
	
	private static final String CLEART_TIP = "正在清理缓存,请稍候...";
	
	public MClearCacheParameters(Context mContext) {
		super(CLEART_TIP);
		
		this.showPositiveButton = false;
		this.isCancelable = false;
		this.isShowProgress = true;
	}

}
