/*
 * A clickable layout built in code that stacks a centred icon above a centred label. The two
 * setters pass the icon resource and the text to these child views.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Share target: an icon over its label.
 */
public class ShareButton extends LinearLayout {

	private ImageView mImageView = null;
	private TextView mTextView = null;

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		mImageView = new ImageView(context);
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		// The order of adding puts the icon above the label.
		addView(mImageView);
		addView(mTextView);
	}

	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setTextViewText(String text) {
		mTextView.setText(text);
	}
}
