/*
 * A bare View subclass with the code and XML-inflation constructors, adding no drawing or state of
 * its own.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SurveilanceView extends View {
	//--------------------------------
	//-----显示监视数据的仪表---------
	//--------------------------------

	public SurveilanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SurveilanceView(Context context) {
		super(context);
	}
}
