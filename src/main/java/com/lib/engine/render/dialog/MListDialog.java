/*
 * Shows a list of strings in a cancelable MDialog and forwards a row click to the caller's
 * listener before closing the dialog. The constructor creates the dialog empty. initListView must
 * run before show to give it content: it builds the adapter, inflates the list view, sets layout,
 * listener, selector and background, and sets the list as the content view.
 */
package com.lib.engine.render.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.R;
import com.lib.engine.render.dialog.base.MDialog;
import com.lib.engine.render.dialog.base.Utils;
import com.lib.utils.StringUtils;

public class MListDialog implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener itemClickListener;
    private Dialog alert = null;
    private Context mContext = null;

    public MListDialog(Context context, AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        mContext = context;

        alert = new MDialog(context, R.style.Dialog);
        // Both the back key and a touch outside the dialog close the list.
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
    }

    /**
     * Passing -1 for resId or mListItemSelector keeps the list's default background or selector.
     */
    public void initListView(String[] dataString, int resId, int mListItemSelector) {
        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(
            mContext, 
            R.layout.dialog_list_item, 
            StringUtils.getListFormString(dataString));

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView mListView = (ListView) mInflater.inflate(R.layout.dialog_list, null);
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mListView.setLayoutParams(layoutParams);
        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(this);
        Utils.setListViewHeightBasedOnChildren(mListView);

        if (mListItemSelector != -1) {
            mListView.setSelector(mListItemSelector);
        }

        if (resId != -1) {
            mListView.setBackgroundResource(resId);
        }

        if (alert != null) {
            alert.setContentView(mListView);
        }
    }

    public void show(int x, int y) {
        Window window = alert.getWindow();
        // With top gravity, wmlp.y counts down from the top edge of the screen.
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.x = x;
        wmlp.y = y;
        show();
    }

    public void show() {
        alert.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The caller's listener runs first, while the dialog is still showing, so the
		// constructor's listener must not be null.
		itemClickListener.onItemClick(parent, view, position, id);

        if (alert.isShowing()) {
            alert.dismiss();
        }
    }
}
