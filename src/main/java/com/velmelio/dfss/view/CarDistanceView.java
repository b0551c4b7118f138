/*
 * An empty View subclass that only passes its context and layout attributes to View.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CarDistanceView extends View {

	public CarDistanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
