/*
 * Sets up a nickname dialog that shows an edit box and cannot be cancelled. On the positive button
 * it calls the login screen's setNick and returns true.
 */
package com.raldero.cjx.parameters;

import com.raldero.cjx.tab.more.LoginActivity;
import com.lib.engine.render.dialog.MDialogParameters;

public class MThirdNameParameters extends MDialogParameters {

    private static final String THIRD_NAME_TIP = "设置昵称";

    private LoginActivity mLogin;

    public MThirdNameParameters(LoginActivity login) {

        super(THIRD_NAME_TIP, null);
        mLogin = login;
        isCancelable = false;
        isShowEdit = true;
    }

    @Override
    public boolean onPositiveButton() {

        mLogin.setNick();
        return true;
    }
}
