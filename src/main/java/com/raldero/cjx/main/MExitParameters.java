/*
 * Sets up the exit confirmation prompt with a cancel button. Confirming kills the process by its
 * own PID, then calls System.exit with status 10.
 */
package com.raldero.cjx.main;

import com.lib.engine.render.dialog.MDialogParameters;

public class MExitParameters extends MDialogParameters {

	private static final String EXIT_TIP = "您确定退出吗?";

	public MExitParameters() {
		super(EXIT_TIP);
		this.showNegativeButton = true;
		this.isCustomDialog = false;
	}

	@Override
	public boolean onPositiveButton() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
		return true;
	}
}
