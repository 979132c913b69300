/*
 * Builds a two-button prompt about using the current location and stores the reply as a string
 * preference under one key in the user_config store. The positive button writes "false" and the
 * negative button writes "true".
 */
package com.raldero.cjx.main;

import android.content.Context;

import com.lib.engine.render.dialog.MDialogParameters;
import com.lib.utils.PreferencesUtils;

public class MGPSParameters extends MDialogParameters {

	private static final String GPS_TIP = "应用要使用您当前的位置";

	private Context mContext;

	public MGPSParameters(Context context) {
		super(GPS_TIP);
		mContext = context;
		this.showNegativeButton = true;
		// The labels match the stored values: the positive button carries the refusal text and the
		// negative button the consent text.
		this.positiveButtonName = "不允许";
		this.negativeButtonName = "好";
	}

	@Override
	public boolean onPositiveButton() {
		PreferencesUtils.setStringPreferences(mContext, "user_config",
				"allow_gps_postion", "false");
		return true;
	}

	@Override
	public boolean onNegativeButton() {
		PreferencesUtils.setStringPreferences(mContext, "user_config",
				"allow_gps_postion", "true");
		return true;
	}
}
