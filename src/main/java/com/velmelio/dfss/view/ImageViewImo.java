/*
 * Pans and pinch-zooms the image from touch events. The first touch copies the current display
 * into a matrix and switches to MATRIX. Each gesture saves that matrix, and each move rebuilds it
 * from the saved copy plus the finger offset or the spacing ratio. A new bitmap restores the
 * layout's scale type.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that one finger drags and two fingers zoom (pinch). The listener hears when a touch
 * starts and ends.
 */
public class ImageViewImo extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mMode = NONE;
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private PointF mStart = new PointF();
	private PointF mMid = new PointF();
	/**
	 * Finger spacing when the second finger went down; it is the divisor of the zoom ratio.
	 */
	private float mOldDist = 1.0f;
	private ScaleType mScaleType;
	private onMoveActionListener mListener = null;

	public ImageViewImo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read once, before any touch can switch the scale type to MATRIX.
		mScaleType = getScaleType();
	}

	public void setOnMoveActionListener(onMoveActionListener listener) {
		mListener = listener;
	}

	// 新图片按布局的缩放方式完整显示
	@Override
	public void setImageBitmap(Bitmap bm) {
		setScaleType(mScaleType);
		super.setImageBitmap(bm);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getScaleType() != ScaleType.MATRIX) {
				// 从当前显示的位置开始移动
				mMatrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(mMatrix);
			}
			mSavedMatrix.set(mMatrix);
			mStart.set(event.getX(), event.getY());
			mMode = DRAG;
			if (mListener != null) mListener.onMoveStart();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDist = spacing(event);
			// Fingers closer than 10 px start no zoom, which also keeps the ratio's divisor away
			// from zero.
			if (mOldDist > 10f) {
				mSavedMatrix.set(mMatrix);
				mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				// Each move starts again from the saved matrix, so offsets count from the gesture
				// start: a finger 30 px right of where it went down puts the image 30 px right.
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
				setImageMatrix(mMatrix);
			} else if (mMode == ZOOM) {
				// Example: fingers 100 px apart at the start and 150 px apart now give a scale of
				// 1.5 about their first midpoint.
				float scale = spacing(event) / mOldDist;
				mMatrix.set(mSavedMatrix);
				mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				setImageMatrix(mMatrix);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, the gesture stops, and the other finger moves nothing
			// until a new ACTION_DOWN.
			mMode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = NONE;
			if (mListener != null) mListener.onMoveEnd();
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public interface onMoveActionListener {
		void onMoveStart();

		void onMoveEnd();
	}
}
