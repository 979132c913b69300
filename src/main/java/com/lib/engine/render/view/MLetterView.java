/*
 * Vertical index bar that draws the 26 letters in equal horizontal slots and reports letter
 * changes during a touch. onTouchEvent maps the finger's y to a slot, stores it in mChoose and
 * calls the listener only when the slot changes. onDraw reads mChoose to paint that letter blue
 * and the others dark grey. Lifting or cancelling clears mChoose, so touching the same letter
 * again reports it again.
 */
package com.lib.engine.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lib.engine.base.ILetterChangedListener;

/**
 * The A-Z bar: draws the letters top to bottom and tells the listener each letter the finger
 * moves onto.
 */
public class MLetterView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ILetterChangedListener mListener;
	/**
	 * -1 means no letter is highlighted. This is also the state after any event other than DOWN or
	 * MOVE.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MLetterView(Context context) {
		super(context);
	}

	public MLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLetterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(ILetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		// The text is 80% of a slot's height but never more than 60% of the view's width, so a
		// narrow bar still fits its letters.
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.6f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			// The baseline sits a fifth of a slot above the slot's bottom. With a height of 520
			// each slot is 20, so "A" is drawn at y 16 and "B" at 36.
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * (i + 1) - singleHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slot comes from the fraction of the height. y 130 on a 520-high view gives
		// 130/520*26 = 6.5, truncated to 6, which is "G". A y at or below the bottom gives 26 or
		// more and is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		default:
			mChoose = -1;
			invalidate();
			break;
		}
		// Consuming every event, including DOWN, keeps the following MOVE and UP events coming to
		// this view.
		return true;
	}
}
