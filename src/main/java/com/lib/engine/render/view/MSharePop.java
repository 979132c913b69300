/*
 * Bottom popup with three share targets and a cancel button, inflated from one layout, with this
 * class handling every button click. showPop shows it over a parent view's window. A tap on a
 * target calls the matching ShareListener method and then dismisses the popup.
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

public class MSharePop extends PopupWindow implements View.OnClickListener {

	private ShareListener mShareListener;

	public MSharePop(Context context) {
		super(context, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		// 0x000000 has an alpha of zero, so this background drawable is fully transparent and only
		// the content layout is seen.
		ColorDrawable cd = new ColorDrawable(0x000000);
		setBackgroundDrawable(cd);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		LayoutInflater mInflater = LayoutInflater.from(context);
		ViewGroup contentView = (ViewGroup) mInflater.inflate(
				R.layout.share_pop, null);
		contentView.findViewById(R.id.share_sina).setOnClickListener(this);
		contentView.findViewById(R.id.share_qq).setOnClickListener(this);
		contentView.findViewById(R.id.share_renren).setOnClickListener(this);
		contentView.findViewById(R.id.share_cancel).setOnClickListener(this);
		setContentView(contentView);
	}

	/**
	 * Nothing is shown when parent is null. The parent view only identifies the window to attach
	 * to, and the offsets come from the screen size stored in BaseApplication.
	 */
	public void showPop(View parent) {
		if (parent != null) {
			int x = BaseApplication.mScreenWidth >> 1;
			int y = BaseApplication.mScreenHeight - getHeight();
			showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x,
					y);
		}
	}

	public void setShareListener(ShareListener mShareListener) {
		this.mShareListener = mShareListener;
	}

	public interface ShareListener {
		void shareToSina();

		void shareToTencent();

		void shareToRenren();

	}

	/**
	 * Every branch sits inside the listener check, so until setShareListener is called no button,
	 * not even cancel, dismisses the popup. The qq button maps to shareToTencent.
	 */
	@Override
	public void onClick(View v) {
		if (mShareListener != null) {
			int viewId = v.getId();
			if (viewId == R.id.share_qq) {
				mShareListener.shareToTencent();
				this.dismiss();

			} else if (viewId == R.id.share_renren) {
				mShareListener.shareToRenren();
				this.dismiss();

			} else if (viewId == R.id.share_sina) {
				mShareListener.shareToSina();
				this.dismiss();

			} else if (viewId == R.id.share_cancel) {
				this.dismiss();
			}
		}
	}
}
