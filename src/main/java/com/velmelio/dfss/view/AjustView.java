/*
 * Draws an image under one horizontal and one vertical guide line that the user drags to pick a
 * point. Each line stays within a fixed band around the view's centre. onDraw reads the view size
 * on its first call and starts both lines at the centre. onTouchEvent locks each drag to one axis
 * and moves the matching line. getAjustResult scales the chosen point into a 640 by 480 frame.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AjustView extends ImageView {

	private Bitmap mBackgroundBitmap = null;
	private Paint mPaint = null;// 画笔
	private float mXstart = 0.0f;
	private float mYstart = 0.0f;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mPointIndex = 0;
	private float startX = 0.0f;
	private float startY = 0.0f;
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private boolean mMoveVertical = false;
	private boolean mMoveHorizontal = false;
	/**
	 * Slope limit for axis locking: a drag's dx/dy, or its inverse, must be non-zero and below
	 * this in magnitude.
	 */
	private float mTans = 0.97f;
	private boolean mFirstDraw = true;
	/**
	 * Half of each line's travel in pixels: the vertical line stays within centre ± mHalfWidth and
	 * the horizontal line within centre ± mHalfHeight.
	 */
	private int mHalfWidth = 150;
	private int mHalfHeight = 150;

	public AjustView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public AjustView(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
		init();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		mBackgroundBitmap = bitmap;
		invalidate();
	}

	private void init() {
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The size is read only on the first draw, so later size changes leave the lines and
		// limits based on the old size.
		if (mFirstDraw) {
			mWidth = this.getMeasuredWidth();
			mHeight = this.getMeasuredHeight();
			mXstart = mWidth / 2.0f;
			mYstart = mHeight / 2.0f;
			mFirstDraw = false;
		}

		// An identity matrix draws the bitmap unscaled from the top-left corner.
		Matrix matrix = new Matrix();
		if (mBackgroundBitmap != null) {
			canvas.drawBitmap(mBackgroundBitmap, matrix, mPaint);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5.0f);
		mPaint.setAntiAlias(true);

		
		// 绘制水平直线
		if (mYstart == (mHeight / 2.0f - mHalfHeight)
				|| mYstart == (mHeight / 2.0f + mHalfHeight)) {
			// Red marks a line resting on a clamp limit; the exact float compare works because
			// clamping assigns the limit value itself.
			mPaint.setColor(Color.parseColor("#FF0000"));
		} else {
			mPaint.setColor(Color.parseColor("#4b8796"));
		}
		canvas.drawLine(0, mYstart, mWidth, mYstart, mPaint);
		
		// 绘制垂直直线
		if (mXstart == (mWidth / 2.0f - mHalfWidth)
				|| mXstart == (mWidth / 2.0f + mHalfWidth)) {
			mPaint.setColor(Color.parseColor("#FF0000"));
		} else {
			mPaint.setColor(Color.DKGRAY);
		}
		canvas.drawLine(mXstart, 0, mXstart, mHeight, mPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			// 记录触碰点坐标
			startX = event.getX();
			startY = event.getY();
			lastX = startX;
			lastY = startY;
			mMoveVertical = false;
			mMoveHorizontal = false;
			break;
		// 触碰并拖动
		case MotionEvent.ACTION_MOVE:
			// Example: a move from (100,100) to (102,110) gives Xtan = -2/-10 = 0.2, below mTans,
			// so the drag locks vertical and moves the horizontal line. An exactly zero difference
			// gives an infinite or NaN ratio, which fails both range checks.
			float Xtan = (startX - event.getX()) / (startY - event.getY());
			if (!mMoveHorizontal
					&& ((Xtan > (-mTans) && Xtan < 0) || (Xtan < (mTans) && Xtan > 0)))
				mMoveVertical = true;
			else {
				// Inverted to dy/dx, so the same range test picks out a mostly horizontal drag; a
				// lock already held on the other axis blocks it.
				Xtan = 1 / Xtan;
				if (!mMoveVertical
						&& ((Xtan > (-mTans) && Xtan < 0) || (Xtan < (mTans) && Xtan > 0)))
					mMoveHorizontal = true;
			}

			if (mMoveHorizontal) {
				// Moves by the change since the previous event, not since touch down, then clamps.
				mXstart += (event.getX() - lastX);
				if (mXstart > (mWidth / 2.0f + mHalfWidth))
					mXstart = mWidth / 2.0f + mHalfWidth;
				else if (mXstart < (mWidth / 2.0f - mHalfWidth))
					mXstart = mWidth / 2.0f - mHalfWidth;
				invalidate();
			}
			if (mMoveVertical) {
				mYstart += (event.getY() - lastY);
				if (mYstart > (mHeight / 2.0f + mHalfHeight))
					mYstart = mHeight / 2.0f + mHalfHeight;
				else if (mYstart < (mHeight / 2.0f - mHalfHeight))
					mYstart = mHeight / 2.0f - mHalfHeight;
				invalidate();
			}
			// Updated on every move, even before any axis locks, so motion before the lock is not
			// applied.
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}

		// Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	public float[] getAjustResult() {
		// Example: a 1280-pixel-wide view with mXstart at 700 gives x = 700 / 1280 * 640 = 350.
		// Before the first draw both the position and the size are 0, so the result is NaN.
		return new float[] { mXstart / mWidth*640, mYstart / mHeight *480};
	}

}
