/*
 * Holds the settings MCustomDialog reads to build a dialog; by default it has a title, a message
 * and a positive button only. Callers override onPositiveButton and onNegativeButton to react to
 * clicks, and MCustomDialog ignores their boolean results.
 */
package com.lib.engine.render.dialog;

import android.content.DialogInterface;

public class MDialogParameters {
    public String title = "提示";
    public String message = "提示信息";
    public boolean showPositiveButton = true;
    public boolean showNegativeButton = false;
    public boolean isCancelable = false; //back 返回按钮是否可以取消
    public boolean isCustomDialog = true; //是否使用自定义弹出框
    public boolean isShowProgress = false; //是否显示进度
    public boolean isShowEdit = false; //是否显示输入栏
    public String positiveButtonName = "确定";
    public String negativeButtonName = "取消";
    /**
     * When set, the platform path of MCustomDialog shows this list in place of the message and
     * buttons; the custom path ignores it.
     */
    public String items[]; //列表
    public DialogInterface.OnClickListener itemClickListener;

    public MDialogParameters() {

    }

    public MDialogParameters(String title, String content) {
        if (title != null) {
            this.title = title;
        }

        // A null content keeps the default message.
        if (content != null) {
            message = content;
        } else {
            message = "提示信息";
        }
    }

    public MDialogParameters(String content) {
        this(null, content);
    }

    //提供给外部接口
    public boolean onPositiveButton() {
        return true;
    }

    public boolean onNegativeButton() {
        return true;
    }
}
