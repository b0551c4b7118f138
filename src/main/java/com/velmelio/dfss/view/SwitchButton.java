/*
 * On/off switch whose state is held in mSwitchOn. setSwitch changes the state without telling the
 * listener. A touch ending in ACTION_UP flips the state and reports it. Each change redraws the
 * track and thumb.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb; a tap flips it and tells the listener.
 */
public class SwitchButton extends View {

	private boolean mSwitchOn = false;
	private OnChangeListener mListener = null;
	private Paint mPaint = null;
	private RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	public void setSwitch(boolean on) {
		mSwitchOn = on;
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With corner radius at half the height, the track ends are semicircles. The thumb's
		// radius is 2 px smaller, and it sits in the left end when off and the right end when on.
		float w = getWidth(), h = getHeight(), r = h / 2.0f;
		mRect.set(0, 0, w, h);
		// 开: 绿色, 关: 灰色
		mPaint.setColor(mSwitchOn ? Color.parseColor("#4CD964") : Color.parseColor("#BBBBBB"));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mSwitchOn ? w - r : r, r, r - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any lift flips the state, wherever it happens. Down and move events are used up with no
		// effect.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mSwitchOn = !mSwitchOn;
			invalidate();
			if (mListener != null) {
				mListener.onChange(this, mSwitchOn);
			}
		}
		return true;
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}
}
