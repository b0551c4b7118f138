package com.velmelio.dfss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The car's state (moving or stopped): its picture as the background, its text on top.
 */
public class CarStateView extends TextView {

	public CarStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * This overload takes a drawable resource and a string resource and sets both together.
	 */
	public void setBackground(int drawableId, int stringId) {
		setBackgroundResource(drawableId);
		setText(stringId);
	}
}
