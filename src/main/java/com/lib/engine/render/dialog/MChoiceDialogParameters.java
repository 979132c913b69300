package com.lib.engine.render.dialog;

import java.util.List;

public class MChoiceDialogParameters {
	public String title = "提示";
	public List<String> mChoiceItems = null;
	public boolean[] mCheckedItems = null;
	public boolean showPositiveButton = true;
	public boolean showNegativeButton = true;
	public boolean isCustomDialog = true; //使用自定义弹出框
	public String positiveButtonName = "确定";
	public String negativeButtonName = "取消";

	/**
	 * A null title keeps the default title and a null list leaves mChoiceItems null.
	 */
	public MChoiceDialogParameters(String title, List<String> mChoiceItems) {
		if (title != null) {
			this.title = title;
		}

		if (mChoiceItems != null) {
			this.mChoiceItems = mChoiceItems;
		}
	}

	//提供给外部接口
	public boolean onPositiveSingleItem(int mSelectItem) {
		return true;
	}

	// 提供给外部接口
	public boolean onPositiveMultiItems(boolean[] mSelectItems) {
		return true;
	}
}
