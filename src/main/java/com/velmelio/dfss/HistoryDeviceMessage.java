/*
 * Shows device details stored on the phone, read once in onCreate from four SharedPreferences
 * files: "ChangeWiFi", "shared_login", "carModel" and "camcfg". Nothing is written back, and no
 * camera connection is needed.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

/**
 * 历史设备信息：未连接摄像头时显示本机保存的上次使用的设备信息。
 */
public class HistoryDeviceMessage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_device);
		((LinearLayout) findViewById(R.id.history_device_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The car line joins the car name with the brand, series and model IDs, as in "车型:name
		// b/s/m". With nothing saved it reads "车型: //", while the device name falls back to
		// "xCamera".
		SharedPreferences camcfg = getSharedPreferences("camcfg", MODE_PRIVATE);
		((TextView) findViewById(R.id.history_wifiname)).setText("设备名称:"
				+ getSharedPreferences("ChangeWiFi", MODE_PRIVATE).getString("wifiName", "xCamera"));
		((TextView) findViewById(R.id.history_romversion)).setText("固件版本:"
				+ getSharedPreferences("shared_login", MODE_PRIVATE).getString("camera_romversion", ""));
		((TextView) findViewById(R.id.history_car)).setText("车型:"
				+ getSharedPreferences("carModel", MODE_PRIVATE).getString("carname", "") + " "
				+ camcfg.getString("brandID", "") + "/" + camcfg.getString("seriesID", "") + "/"
				+ camcfg.getString("modelID", ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The JPush resume and pause calls are kept paired, as on the app's other screens.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
