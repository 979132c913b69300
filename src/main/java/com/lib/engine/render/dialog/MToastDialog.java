/*
 * Shows toasts either as a new one on each call or through one shared Toast whose text is
 * replaced, so repeated showSameToast calls update a single toast.
 */
package com.lib.engine.render.dialog;

import android.content.Context;
import android.widget.Toast;

// 提示信息
public class MToastDialog {
    /**
     * These equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG and are passed straight to makeText.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    private static Toast mToast = null;

    public static void showMsg(Context context, String msg) {
        showMsg(context, msg, LENGTH_SHORT);
    }

    public static void showMsg(Context context, String msg, int showTime) {
        Toast.makeText(context, msg, showTime).show();
    }

    public static void showSameToast(Context context, String msg) {
        if (mToast == null) {
            // The shared toast keeps the first context it was given until hideSameToast clears it.
            mToast = Toast.makeText(context, "", LENGTH_LONG);
        }

        mToast.setText(msg);
        mToast.show();
    }

    public static void hideSameToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
