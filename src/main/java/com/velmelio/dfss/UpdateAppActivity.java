/*
 * Shows the server's latest version and change notes, which arrive as intent extras, and opens the
 * download address in a browser when the user taps update. The back button closes the screen.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

/**
 * 软件更新：显示服务器上的新版本号和更新内容，点击更新打开下载地址。
 */
public class UpdateAppActivity extends Activity implements OnClickListener {
	private String appurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_app);
		Intent intent = getIntent();
		appurl = intent.getStringExtra("appurl");
		((TextView) findViewById(R.id.update_version)).setText("最新版本:" + intent.getStringExtra("server_version"));
		((TextView) findViewById(R.id.update_content)).setText(intent.getStringExtra("appcontent"));
		((LinearLayout) findViewById(R.id.updateapp_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_update_app)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateapp_back:
			finish();
			break;
		case R.id.btn_update_app:// 与主界面的更新对话框一样，用浏览器打开下载地址
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + appurl)));
			break;
		}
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
