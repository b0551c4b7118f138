/*
 * Shows a read-only privacy text screen. onCreate inflates the title-less layout, makes the back
 * row close the screen, and fills the text view with the raw resource app_privacy, which
 * AppUtils.getTxtString turns into a string.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.utils.AppUtils;

import java.io.InputStream;

public class AppPrivacyActivity extends Activity{
	private LinearLayout privacy_back;
	private TextView text_privacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_app_privacy);
		privacy_back = (LinearLayout) findViewById(R.id.privacy_back);
		text_privacy = (TextView) findViewById(R.id.text_privacy);
		privacy_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		InputStream rawResourceInputStream = this.getResources().openRawResource(R.raw.app_privacy);
		text_privacy.setText(AppUtils.getTxtString(rawResourceInputStream));
	}

	/**
	 * Tells the JPush SDK when this screen resumes, and onPause tells it when it pauses, in step
	 * with the framework lifecycle calls.
	 */
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
