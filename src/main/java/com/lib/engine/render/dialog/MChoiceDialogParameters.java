package com.lib.engine.render.dialog;

import java.util.List;

public class MChoiceDialogParameters {
	public String title = "提示";
	public List<String> mChoicAdapter = null;
	public boolean[] mBoolean = null;
	public boolean showPositiveButton = true;
	public boolean showNegativeButton = true;
	public boolean isCustomDialog = true; //使用自定义弹出框
	public String positiveButtonName = "确定";
	public String negativeButtonName = "取消";

	/**
	 * A null title keeps the default title and a null list leaves mChoicAdapter null.
	 */
	public MChoiceDialogParameters(String title, List<String> mChoicAdapter) {
		if (title != null) {
			this.title = title;
		}

		if (mChoicAdapter != null) {
			this.mChoicAdapter = mChoicAdapter;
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
