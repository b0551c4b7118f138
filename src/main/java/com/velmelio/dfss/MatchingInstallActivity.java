/*
 * Installation-diagram step of pairing: the back area finishes the screen and Next opens
 * MatchingCameraActivity without finishing this one, so pressing back from the camera step returns
 * here. onResume and onPause are forwarded to JPushInterface, as on the other pairing screens.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

/**
 * 安装图解Activity
 * 
 */
public class MatchingInstallActivity extends Activity {
	private LinearLayout matching_install_back;
	private Button btn_installnext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_matching_install);
		this.matching_install_back = ((LinearLayout) findViewById(R.id.matching_install_back));
		this.btn_installnext = ((Button) findViewById(R.id.btn_installnext));
		this.matching_install_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.btn_installnext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No condition is checked here; the camera step keeps its own gate on a saved
				// adjustment.
				startActivity(new Intent(MatchingInstallActivity.this,
						MatchingCameraActivity.class));
			}
		});
	}
	@Override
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
