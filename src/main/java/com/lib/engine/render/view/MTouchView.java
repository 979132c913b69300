/*
 * Image view that the user drags with one finger and resizes with two, moving itself by calling
 * layout on its own bounds. onTouchEvent keeps a mode across events. A press starts a drag, a
 * second finger far enough from the first starts a zoom, and lifting any second finger sets the
 * mode to NONE. On the final lift the view is pushed back inside screenW by screenH, and a 500 ms
 * translation animates the jump.
 */
package com.lib.engine.render.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import com.lib.engine.render.image.SmartImageView;

public class MTouchView extends SmartImageView {
	/**
	 * Set at the first zoom step and never reset, so the shrink limit stays tied to that first
	 * width.
	 */
	private int currentWith;
	/**
	 * Fraction of the current width and height added to or removed from each side per zoom step.
	 */
	private float scale = 0.04f;
	private TranslateAnimation trans;
	private int mode = 0;
	private float beforeLenght; 
	private float afterLenght; 
	private int start_x, start_y, stop_x, stop_y;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	private int screenW, screenH;

	public MTouchView(Context context, int w, int h) {
		super(context);
		setPadding(0, 0, 0, 0);
		screenW = w;
		screenH = h;
	}

	public MTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 手动设置屏幕的宽度和高度 **/
	public void setScreenWH(int w, int h) {
		// The XML constructors leave both values at 0. This must be called before zooming in,
		// where screenW is a divisor, and before a release, whose snap uses both values as bounds.
		screenW = w;
		screenH = h;
	}

	/**
	 * Pixel distance between the first two pointers. Callers use it only while a second finger is
	 * down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			// start_x is the touch offset from the view's left edge and start_y the raw offset
			// from its top, so during a drag the raw point minus these gives the view's new
			// top-left.
			start_x = (int) event.getX();
			start_y = stop_y - this.getTop();
			if (event.getPointerCount() == 2) {
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger within 10 px of the first does not start a zoom, and the mode stays
			// DRAG.
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			// snap the view back inside the screen bounds
			int disX = 0, disY = 0;
			// Example for a view shorter than the screen: screenH 800, height 300 and top 600 give
			// a bottom of 900, so disY = 300 - 800 + 600 = 100 and the view is laid out at top
			// 500. For a view taller than the screen, an edge is snapped only when a gap shows on
			// one side.
			if (this.getHeight() <= screenH) {
				if (this.getTop() < 0) {
					int dis = this.getTop();
					layout(getLeft(), 0, getRight(), 0 + getHeight());
					disY = dis - this.getTop();
				} else if (this.getBottom() > screenH) {
					disY = this.getHeight() - screenH + this.getTop();
					layout(getLeft(), screenH - this.getHeight(), getRight(),
							screenH);
				}
			} else if (this.getHeight() > screenH) {
				if (this.getTop() < 0 && this.getBottom() < screenH) {
					disY = this.getBottom() - screenH;
					layout(getLeft(),
							this.getTop() + screenH - this.getBottom(),
							getRight(), screenH);
				} else if (this.getBottom() > screenH && this.getTop() > 0) {
					disY = this.getTop();
					layout(getLeft(), 0, getRight(), this.getBottom()
							- this.getTop());
				}
			}
			if (this.getWidth() <= screenW) {
				if (this.getLeft() < 0) {
					disX = this.getLeft();
					layout(0, this.getTop(), 0 + this.getWidth(),
							this.getBottom());
				} else if (this.getRight() > screenW) {
					disX = this.getWidth() - screenW + this.getLeft();
					layout(screenW - this.getWidth(), this.getTop(), screenW,
							this.getBottom());
				}
			} else if (this.getWidth() > screenW) {
				if (this.getLeft() < 0 && this.getRight() < screenW) {
					disX = this.getRight() - screenW;
					layout(screenW - this.getRight() + this.getLeft(),
							this.getTop(), screenW, this.getBottom());
				} else if (this.getRight() > screenW && this.getLeft() > 0) {
					disX = this.getLeft();
					layout(0, this.getTop(), this.getRight() - this.getLeft(),
							this.getBottom());
				}
			}
			if (disX != 0 || disY != 0) {
				// Each offset is measured from the new bounds back to the old ones, so the
				// animation starts where the finger left the view, such as 100 px lower in the
				// example above, and slides to zero.
				trans = new TranslateAnimation(disX, 0, disY, 0);
				trans.setDuration(500);
				this.startAnimation(trans);
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Moves of 88 px or more horizontally or 85 px or more vertically are dropped, and
				// the drag goes on from there. The position uses the raw point from the previous
				// event, which is stored after the layout.
				if (Math.abs(stop_x - start_x - this.getLeft()) < 88 * 1
						&& Math.abs(stop_y - start_y - this.getTop()) < 85 * 1) {
					setPosition(stop_x - start_x, stop_y - start_y, stop_x
							+ this.getWidth() - start_x, stop_y - start_y
							+ this.getHeight());
				} else {
					start_x = stop_x - this.getLeft();
					start_y = stop_y - this.getTop();
				}
				stop_x = (int) event.getRawX();
				stop_y = (int) event.getRawY();
			} else if (mode == ZOOM) {
				// Pointers closer than 10 px are ignored. The baseline moves only after a step, so
				// slow spreading builds up until it passes 5 px, and each step then changes the
				// size by 4 percent per side whatever the distance.
				if (spacing(event) > 10f) {
					afterLenght = spacing(event);
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0)
						break;
					if (Math.abs(gapLenght) > 5f) {
						if (gapLenght > 0) {
							this.setScale(scale, BIGGER);
						} else {
							this.setScale(scale, SMALLER);
						}
						beforeLenght = afterLenght;
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		return true;
	}

	/**
	 * 
	 * @param temp
	 *            缩放系数
	 * @param flag
	 *            BIGGER表示放大 SMALLER表示缩小
	 */
	private void setScale(float temp, int flag) {
		// The width before the first zoom step; shrinking stops at half of it.
		if (currentWith == 0) {
			currentWith = this.getWidth();
		}
		int disX = (int) (this.getWidth() * temp);
		int disY = (int) (this.getHeight() * temp);
		// Zooming in grows each side by disX or disY and keeps the centre. For a 400 by 300 view
		// that is 16 and 12 px, giving 432 by 324.
		if (flag == BIGGER) {
			float newScale = this.getWidth() / screenW;
			this.setFrame(getLeft() - disX, getTop() - disY, getRight() + disX,
					getBottom() + disY);
		} else if (flag == SMALLER) {
			// Integer division: with currentWith 400, a width of 201 gives 1, so the view shrinks
			// by 8 px per side to 185. The next step gives 400 / 185 = 2, so no further shrinking
			// happens.
			float newScale = currentWith / getWidth();
			if (newScale >= 2) {

			} else {
				this.setFrame(getLeft() + disX, getTop() + disY, getRight()
						- disX, getBottom() - disY);
			}
		}
	}

	private void setPosition(int left, int top, int right, int bottom) {
		layout(left, top, right, bottom);
	}
}
