/*
 * Bottom popup with shoot, album and cancel buttons, inflated from one layout, with this class
 * handling every click. showPop shows it over a parent view's window. A shoot or album tap calls
 * the matching ActionListener method and then dismisses the popup.
 */
package com.lib.engine.render.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.common.R;
import com.lib.BaseApplication;

public class MUploadPictures extends PopupWindow implements View.OnClickListener {

	public MUploadPictures(Context context) {
		super(context, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		// An alpha of zero makes this background drawable fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);
		setBackgroundDrawable(cd);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewGroup contentView = (ViewGroup) mInflater.inflate(
				R.layout.upload_pic_pop, null);
		contentView.findViewById(R.id.bt_shoot).setOnClickListener(this);
		contentView.findViewById(R.id.bt_album).setOnClickListener(this);
		contentView.findViewById(R.id.bt_pop_cancel).setOnClickListener(this);
		setContentView(contentView);
	}

	/**
	 * Does nothing when parent is null. The offsets come from the screen size held in
	 * BaseApplication.
	 */
	public void showPop(View parent) {
		if (parent != null) {
			int x = BaseApplication.mScreenWidth >> 1;
			int y = BaseApplication.mScreenHeight - getHeight();
			showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x,
					y);
		}
	}

	public void setActionListener(ActionListener mAcitionListener) {
		this.mAcitionListener = mAcitionListener;
	}

	public interface ActionListener {
		void doShoop();

		void doAlbum();

	}

	private ActionListener mAcitionListener;

	/**
	 * Every branch needs a listener, so before setActionListener is called even cancel leaves the
	 * popup open.
	 */
	@Override
	public void onClick(View v) {
		if (mAcitionListener != null) {
			int viewId = v.getId();
			if (viewId == R.id.bt_shoot) {
				mAcitionListener.doShoop();
				this.dismiss();

			} else if (viewId == R.id.bt_album) {
				mAcitionListener.doAlbum();
				this.dismiss();

			} else if (viewId == R.id.bt_pop_cancel) {
				this.dismiss();
			}
		}
	}
}
