/*
 * Lets the user rename the camera's hotspot. The "devicename" extra fills the text field, the save
 * button sends the edited text with CameraConnection.setSSID, and the reply handler reports the
 * result and closes the screen. The name sent is kept in newDeviceName between the click and the
 * reply, so a successful reply stores that same text under "wifiName" in the "ChangeWiFi"
 * preferences.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;

/*
 * 更改摄像头设备名称
 */
public class SetDeviceNameActivity extends Activity {

	private TextView tv_savedname;
	private EditText edit_dname;
	private ImageView dname_clear1;
	private LinearLayout devicename_back;
	/**
	 * Written on each save click and read when the reply arrives, so it holds whatever text was
	 * sent last.
	 */
	private String newDeviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_device_name);

		tv_savedname = (TextView) findViewById(R.id.tv_savedname);
		edit_dname = (EditText) findViewById(R.id.edit_dname);
		dname_clear1 = (ImageView) findViewById(R.id.dname_clear1);
		devicename_back = (LinearLayout) findViewById(R.id.devicename_back);
		final String devicename = this.getIntent().getStringExtra("devicename");
		edit_dname.setText(devicename);
		// Built once per screen and used by every save click; the handler receives each reply as a
		// request code plus the response text.
		final CameraConnection cameraConnection = new CameraConnection(
				new CameraConnection.ResponseHandler() {
					@Override
					public void handleResponse(int request_code, String response) {

						switch (request_code) {
						case CameraConnection.CODE_SET_TIME:
							// Success means the reply begins with "OK", e.g. "OK" or "OK,done";
							// any other reply shows the failure toast, and both branches close the
							// screen.
							if (response.substring(0, 2).equals("OK")) {
								Toast.makeText(SetDeviceNameActivity.this,
										"修改热点名称成功，重启设备后生效", Toast.LENGTH_SHORT)
										.show();

								SharedPreferences preferences = getSharedPreferences(
										"ChangeWiFi", MODE_PRIVATE);
								preferences
										.edit()
										.putString("wifiName", newDeviceName)
										.commit();

								finish();
							} else {
								Toast.makeText(SetDeviceNameActivity.this,
										"修改热点名称失败", Toast.LENGTH_SHORT).show();
								finish();
							}
							break;
						default:
							break;
						}
					}
				}, SetDeviceNameActivity.this);

		// 清除原填写内容
		dname_clear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_dname.getText().clear();
			}
		});

		// 返回按钮
		devicename_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 保存修改名称
		tv_savedname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				newDeviceName = edit_dname.getText().toString();
				// Every click sends a request, including an empty name; the reply arrives in the
				// CODE_SET_TIME case above.
				cameraConnection.setSSID(newDeviceName);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the JPush SDK, paired with the call in onPause below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
