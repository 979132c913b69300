/*
 * Runs the swipeable introduction pages in a ViewFlipper and, when the submit image is tapped,
 * marks the introduction as seen and opens Main. Every touch goes first to a GestureDetector whose
 * fling handler moves one page left or right, and mFlipperIndex tracks the visible page so the
 * ends are never passed.
 */
package com.raldero.cjx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.raldero.cjx.main.Main;
import com.lib.utils.PreferencesUtils;

/**
 * 程序介绍引导页
 * */
public class IntroductionActivity extends Activity {

	private ViewFlipper mViewFlipper;
	private int mFlipperIndex = 0;
	private GestureDetector mGestureDetector;
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Stores 2 under a key built from the version name; LaunchActivity treats only the
			// default 1 as a first launch, so the introduction stays skipped until the version
			// name changes.
			PreferencesUtils.setIntPreferences(IntroductionActivity.this,
					"config", AppApplication.mVersionName + "isfirst", 2);
			Intent intent = new Intent(IntroductionActivity.this
					, Main.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		initView();
	}

    /**
     * 初始化界面
     * */
	private void initView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mGestureDetector = new GestureDetector(mGestureListener);
		ImageView mSubmit = (ImageView)findViewById(R.id.first_submit);
		mSubmit.setOnClickListener(mOnclickListener);
	}

	/**
	 * 手势监听器实现
	 * */
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A fling that drifts more than 100 px vertically is ignored, so mostly vertical
			// movement never changes the page.
			if (Math.abs(e1.getY() - e2.getY()) > 100) { // 防止左右滑动的时候，上下也在滚动
				return false;
			}
			// 向右滑
			if ((e2.getX() - e1.getX()) > 100
					&& Math.abs(velocityX) > 100
					) {
                // On the first page a right swipe is consumed without moving, so the flipper never
                // wraps around to the last page.
                if(mFlipperIndex == 0) return true;
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						IntroductionActivity.this, R.anim.push_right_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						IntroductionActivity.this, R.anim.push_right_out));

				mViewFlipper.showPrevious();
                mFlipperIndex--;

			}
			// 向左滑
			if ((e1.getX() - e2.getX()) > 100
					&& Math.abs(velocityX) > 100
					) {

                // For example, start x 500 and end x 300 give 500 - 300 = 200 > 100, which is a
                // left swipe if speed allows; on the last page it is consumed instead of wrapping
                // to the first.
                if(mFlipperIndex == mViewFlipper.getChildCount() - 1) return true;

				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						IntroductionActivity.this, R.anim.push_left_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						IntroductionActivity.this, R.anim.push_left_out));

				mViewFlipper.showNext();
                mFlipperIndex++;

			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean flag = false;
            // The detector sees every event before the views; normal dispatch to child views is
            // skipped only when it reports the event as handled.
            flag = mGestureDetector.onTouchEvent(ev);
            if (!flag) {
                flag = super.dispatchTouchEvent(ev);
            }
            return flag;
    }
	public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

}
