/*
 * Horizontal slider from -MAX to MAX. A touch maps x to a value, clamps it, redraws and reports
 * it, and onDraw maps the value back to x through progressToX. The track is inset by half the
 * height at each end, so the thumb stays inside the view. The listener gets a before call on down,
 * a change on each down, move and up, and an after call on up or cancel.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar from -100 to 100 with 0 in the middle; the part between the middle and the thumb is
 * coloured.
 */
public class TwoWaysSeekBar extends View {

	private static final int MAX = 100;
	private double mProgress = 0;
	private OnSeekBarChangeListener mListener = null;
	private Paint mPaint = null;

	public TwoWaysSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(6.0f);
	}

	/**
	 * Unlike touch input, this value is not clamped and no listener is told.
	 */
	public void setProgress(double progress) {
		mProgress = progress;
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	private float radius() {
		return getHeight() / 2.0f;
	}

	// 进度对应的横坐标
	private float progressToX(double progress) {
		float r = radius();
		// Example: a width of 440 and a height of 40 give r = 20 and a 400 px track, so 50 maps to
		// 20 + 150 / 200 * 400 = 320.
		return (float) (r + (progress + MAX) / (2 * MAX) * (getWidth() - 2 * r));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		mPaint.setColor(Color.GRAY);
		canvas.drawLine(r, r, getWidth() - r, r, mPaint);
		mPaint.setColor(Color.parseColor("#1E90FF"));
		canvas.drawLine(progressToX(0), r, progressToX(mProgress), r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(progressToX(mProgress), r, r - 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) mListener.onProgressBefore();
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			trackTouch(event.getX());
			if (mListener != null) mListener.onProgressAfter();
			break;
		}
		return true;
	}

	private void trackTouch(float x) {
		float r = radius();
		// This is the inverse of progressToX. An x past either end gives a value beyond ±MAX,
		// which the next line clamps.
		double progress = (x - r) / (getWidth() - 2 * r) * (2 * MAX) - MAX;
		mProgress = Math.max(-MAX, Math.min(MAX, progress));
		invalidate();
		if (mListener != null) mListener.onProgressChanged(this, mProgress);
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(TwoWaysSeekBar seekBar, double progress);

		void onProgressBefore();

		void onProgressAfter();
	}
}
