/*
 * Hosts the tab screens as child activities inside a single container through ActivityGroup's
 * LocalActivityManager. The list of tab classes and the starting index come from BaseApplication.
 * initTab labels the radio buttons, checks the stored index and shows that tab. Later radio
 * changes map the checked id back to a position and swap the container contents through
 * setContainerView.
 */
package com.raldero.cjx.main;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.raldero.cjx.R;
import com.lib.BaseApplication;

/**
 * MainTab视图管理
 */
public class MainTabFrame extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	private LocalActivityManager localActivityManager = null;

	private RadioGroup mainTab = null;

	private LinearLayout mainTabContainer = null;

	private Intent mainTabIntent = null;
	
	/**
	 * The labels are read from R.array.tab_text and indexed in parallel with getTabActivitys.
	 */
	private String[] tabTexts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_frame);
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		mainTabContainer = (LinearLayout) findViewById(R.id.main_tab_container);
		initTab();
	}

	/** 渲染Tab页面信息 */
	private void initTab() {
		BaseApplication baseApplication = (BaseApplication) getApplication();
		int curIndex = baseApplication.getCurIndex();
		int tabSize = baseApplication.getTabActivitys().size();
		tabTexts = getResources().getStringArray(R.array.tab_text);
		// The radio group and tab_text need at least tabSize entries each. The listener is
		// attached before this runs, so checking a button here also reaches onCheckedChanged.
		for (int i = 0; i < tabSize; i++) {
			RadioButton child = (RadioButton) mainTab.getChildAt(i);
			child.setText(tabTexts[i]);
			if (i == curIndex) {
				child.setChecked(true);
			}
		}
		// An index outside 0 to tabSize-1 leaves the container empty and no button checked. For
		// example, with 5 tabs only 0 through 4 load a screen.
		if (curIndex >= 0 && curIndex <= tabSize - 1) {
			setContainerView(curIndex, baseApplication.getTabActivitys().get(curIndex));
		}
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The soft keyboard is hidden from the focused child before its view is removed, so it
		// does not stay open over the next tab.
		if (mainTabContainer.getFocusedChild() != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mainTabContainer.getFocusedChild().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		BaseApplication baseApplication = (BaseApplication) getApplication();
		// The checked radio id is turned into a position within getTabActivitys, and that position
		// then picks the class to show.
		int curIndex = baseApplication.getTabIndexPosition(checkedId);
		setContainerView(curIndex, baseApplication.getTabActivitys().get(curIndex));
	}

	/**
	 * @param index
	 *            tab相应的index下标
	 * @param activity
	 *            activity class
	 */
	private void setContainerView(int index, Class<?> activity) {
		// The old tab's view is cleared first so the container holds exactly one tab view.
		mainTabContainer.removeAllViews();
		mainTabIntent = new Intent(this, activity);
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		// LocalActivityManager keys each child activity by this id, so each tab index always uses
		// the same id, such as "tab2".
		Window tabWindow = localActivityManager.startActivity("tab" + index, mainTabIntent);
		// The child window's decor view becomes the container content and fills it in both
		// directions.
		View tabView = tabWindow.getDecorView();
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainTabContainer.addView(tabView, tabParams);
	}
}
