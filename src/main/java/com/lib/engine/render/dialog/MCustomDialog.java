/*
 * Builds one dialog from an MDialogParameters object, using the MDialog builder or the platform
 * AlertDialog builder as isCustomDialog chooses, and acts as the click listener for its buttons.
 * The positive button dismisses the dialog before calling onPositiveButton. The negative button
 * cancels it before calling onNegativeButton. show, show(x, y) and dismiss all act on the one
 * built dialog.
 */
package com.lib.engine.render.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.lib.engine.render.dialog.base.MDialog;

public class MCustomDialog implements DialogInterface.OnClickListener {
    private Dialog alert = null;
    private MDialogParameters mParams;
    private EditText inputMessage;

    /**
     * params must be an MDialogParameters or the cast throws; with null, mParams and alert stay
     * null and no other method here can be used.
     */
    public MCustomDialog(Context context, Object params) {
        if (params != null) {
            mParams = (MDialogParameters) params;
            if (mParams.isCustomDialog) {
                MDialog.Builder builder = new MDialog.Builder(context);
                // initBuilder branches on which of its two arguments is non-null, so exactly one
                // is passed.
                initBuilder(builder, null);
                alert = builder.create();
                // The text field exists only on the custom path with isShowEdit; otherwise
                // getInputMessage returns null.
                if (mParams.isShowEdit) {
                    inputMessage = builder.getInputMessage();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                initBuilder(null, builder);
                alert = builder.create();
            }
            alert.setCancelable(mParams.isCancelable);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which holds the platform button constant; any other value is ignored here.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                mParams.onPositiveButton();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                mParams.onNegativeButton();
                break;

            default:
                break;
        }
    }


    public EditText getInputMessage() {
        return inputMessage;
    }

    private void initBuilder(MDialog.Builder customBuilder,
                             AlertDialog.Builder alertBuilder) {
        if (customBuilder != null) {
            if (mParams.title != null) {
                customBuilder.setTitle(mParams.title);
            }

            customBuilder.setShowProgress(mParams.isShowProgress);
            customBuilder.setShowEdit(mParams.isShowEdit);
            // The custom path always shows the message and never uses items.
            customBuilder.setMessage(mParams.message);

            if (mParams.showPositiveButton) {
                customBuilder.setPositiveButton(mParams.positiveButtonName, this);
            }
            if (mParams.showNegativeButton) {
                customBuilder.setNegativeButton(mParams.negativeButtonName, this);
            }

        } else if (alertBuilder != null) {

            if (mParams.title != null) {
                alertBuilder.setTitle(mParams.title);
            }

            // With items set, the platform dialog shows a list routed to itemClickListener and
            // gets neither a message nor buttons.
            if (mParams.items != null) {
                alertBuilder.setItems(mParams.items, mParams.itemClickListener);
            } else {
                alertBuilder.setMessage(mParams.message);

                if (mParams.showPositiveButton) {
                    alertBuilder.setPositiveButton(mParams.positiveButtonName, this);
                }
                if (mParams.showNegativeButton) {
                    alertBuilder.setNegativeButton(mParams.negativeButtonName, this);
                }
            }
        }
    }

    public void show(int x, int y) {
        // The offsets are written into the window's current attributes before showing, and are
        // read relative to whatever gravity the window already has.
        Window window = alert.getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.x = x;
        wmlp.y = y;
        show();
    }

    public void show() {
        alert.show();
    }

    public void dismiss() {
        // Does nothing if no dialog was built or it is not on screen.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

}
