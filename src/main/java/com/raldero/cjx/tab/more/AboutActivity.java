/*
 * Fills in the version text and logo resource that BaseAboutActivity shows on its about screen.
 */
package com.raldero.cjx.tab.more;

import com.raldero.cjx.R;
import com.lib.activity.BaseAboutActivity;

public class AboutActivity extends BaseAboutActivity{
	@Override
	public void initVersionInfo() {
		about_version_info = getString(R.string.app_about_info);
		about_logo = R.drawable.about_logo; 
	}
}
