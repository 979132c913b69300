/*
 * Shows a series of full-screen help images in a ViewFlipper and lets the user page through them
 * by flinging or tapping. When the user moves past the last page, it hands control to the
 * subclass's loadMain. onCreate calls initHelpPage before building the flipper, so the subclass
 * must fill helpPages inside that call. curPage follows the flipper's shown index and decides when
 * loadMain runs, and the back key is swallowed.
 */
package com.lib.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.R;

/**
 * @Description: app 新手帮助页面
 */
public abstract class BaseStartHelpActivity extends BaseActivity {

    private ViewFlipper mViewFlipper;
    private GestureDetector mGestureDetector;// 用于滑动处理
    /**
     * Index of the image on screen, kept in step with the flipper by showNext and showPrevious
     * only.
     */
    private int curPage = 0;
    protected int[] helpPages = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_help);
        mViewFlipper = (ViewFlipper) findViewById(R.id.start_help_flipper);

        mGestureDetector = new GestureDetector(this, new LearnGestureListener());

        // Must follow initHelpPage, because the flipper's children are built from helpPages; a
        // null array yields a single red text placeholder instead.
        initHelpPage();
        initViewFlipper();
    }

    /**
     * @Description: 加入到浏览页
     */
    private void initViewFlipper() {
        if (helpPages == null) {
            TextView tip = new TextView(this);
            tip.setTextSize(20);
            tip.setText("请初始化帮助页资源ID数组");
            tip.setTextColor(Color.RED);
            tip.setGravity(Gravity.CENTER);
            mViewFlipper.addView(tip);
        } else {
            for (int i = 0; i < helpPages.length; i++) {
                ImageView view = new ImageView(this);
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageResource(helpPages[i]);
                mViewFlipper.addView(view);
            }
        }
    }

    public abstract void initHelpPage();

    public abstract void loadMain();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    final class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Only horizontal direction matters: right-to-left advances, left-to-right goes back,
            // equal x does nothing, and velocity is ignored.
            if (e1.getX() > e2.getX()) {
                showNext();
            } else if (e1.getX() < e2.getX()) {
                showPrevious();
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            showNext();
            return true;
        }
    }

    private void showNext() {
        // With 3 images, advancing from curPage 2 calls loadMain instead of letting the flipper
        // wrap to page 0; with no array, any advance calls it at once.
        if (helpPages == null || curPage == helpPages.length - 1) {
            loadMain();
            return;
        }

        mViewFlipper.setInAnimation(this, R.anim.anim_right_in);
        mViewFlipper.setOutAnimation(this, R.anim.anim_left_out);
        curPage++;
        mViewFlipper.showNext();
    }

    private void showPrevious() {
        // Stops at the first page so curPage never drops below 0 and the flipper cannot wrap to
        // the last image.
        if (curPage == 0) {
            return;
        }

        mViewFlipper.setInAnimation(this, R.anim.anim_left_in);
        mViewFlipper.setOutAnimation(this, R.anim.anim_right_out);
        curPage--;
        mViewFlipper.showPrevious();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial back press is consumed; held-back repeats and every other key return
        // false without reaching the superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        }

        return false;
    }
}
