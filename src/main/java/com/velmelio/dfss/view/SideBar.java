/*
 * Letter index drawn as 27 equal rows, A to Z and then #. A touch maps its y position to a row.
 * Each change of row highlights that row, reports its letter to the listener and shows it in the
 * optional dialog TextView. Lifting or cancelling clears the choice and hides the dialog.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A to Z letter bar: touching a letter tells the listener and shows the letter in the given
 * TextView until the finger lifts.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * -1 means no row is chosen; otherwise it is an index into LETTERS.
	 */
	private int mChoose = -1;// 选中的字母
	private Paint mPaint = null;
	private TextView mTextDialog = null;
	private OnTouchingLetterChangedListener mListener = null;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		// The text size is 80% of the smaller of row height and view width, so each letter fits
		// both ways.
		mPaint.setTextSize(Math.min(singleHeight, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399FF") : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2.0f, singleHeight * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a bar 540 px tall with y = 105 gives (int)(105 / 540 * 27) = 5, which is letter
		// F.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);// 点击的字母
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextDialog != null) mTextDialog.setVisibility(View.INVISIBLE);
			break;
		default:
			// Touches above or below the bar map to rows outside 0..26 and are ignored. Staying in
			// the same row sends nothing again.
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				mChoose = c;
				if (mListener != null) mListener.onTouchingLetterChanged(LETTERS[c]);
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
