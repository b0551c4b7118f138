/*
 * Lets the user change the camera hotspot's password, with rules chosen by the encryption of the
 * Wi-Fi network the phone is connected to. onCreate looks that network up in the scan results from
 * WifiAdmin to get its label. It then sets field hints for "WEP" (exactly 5 characters) or "WPA"
 * (at least 8) and adds live WEP length warnings. The save button validates the three fields and
 * sends the old and new passwords through CameraConnection.setPassword; the reply handler shows
 * the result, stores the new password under "wifiPwd" in the "ChangeWiFi" preferences on success,
 * and closes the screen.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.WifiAdmin;

import java.util.List;

/*
 * 更改摄像头设备密码
 */
public class SetDevicePwdActivity extends Activity implements View.OnClickListener {

	private TextView tv_savedpwd;
	private EditText edit_deviceold;
	private EditText edit_devicenew;
	private EditText edit_devicerepeat;
	private ImageView clear_deviceold;
	private ImageView clear_devicenew;
	private ImageView clear_devicerepeat;
	private LinearLayout devicepwd_back;

	/**
	 * Only "WEP" and "WPA" enable hints and checks; any other value, including the empty string
	 * used when the network isn't in the scan list, makes the save button do nothing.
	 */
	private String nowWifiCap;
	/**
	 * Captured on the save click; pwdrepeat is read again by the reply handler, which stores it as
	 * the new password.
	 */
	private String pwdold;
	private String pwdnew;
	private String pwdrepeat;

	WifiAdmin mWifiAdmin = null;
	private String wifiName;
	/**
	 * The lookup below takes the capabilities entry at the same index as the matching SSID, so the
	 * two lists must be in the same order.
	 */
	private List<String> wifiNamelist;
	private List<String> wifiCapabilities;
	private CameraConnection cameraConnection = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_device_pwd);

		// Must run first: the hints and text watchers below use the views it looks up.
		init();

		mWifiAdmin = new WifiAdmin(SetDevicePwdActivity.this);
		wifiName = mWifiAdmin.getNowWiFiSSID();
		wifiNamelist = mWifiAdmin.getWiFiSSID();
		wifiCapabilities = mWifiAdmin.getWiFiCapabilities();

		// 获取当前设备的加密方式 (none when the network is missing from the scan list)
		int nowWifiIndex = wifiNamelist.indexOf(wifiName.replace("\"", ""));
		nowWifiCap = nowWifiIndex == -1 ? "" : wifiCapabilities.get(nowWifiIndex);

		if (nowWifiCap.equals("WEP")) {
			edit_devicenew.setHint("新密码必须是5位");
			edit_devicerepeat.setHint("确认密码必须是5位");
		} else if (nowWifiCap.equals("WPA")) {
			edit_devicenew.setHint("新密码至少是8位");
			edit_devicerepeat.setHint("确认密码至少是8位");
		}

		cameraConnection = new CameraConnection(
				new CameraConnection.ResponseHandler() {
					@Override
					public void handleResponse(int request_code, String response) {

						switch (request_code) {
						case CameraConnection.CODE_SET_TIME:
							// A reply is treated as success unless it starts with "Failed" or the
							// request itself failed ("error" or "exception").
							if (response.startsWith("Failed") || response.equals("error")
									|| response.equals("exception")) {
								Toast.makeText(SetDevicePwdActivity.this,
										"修改热点密码失败", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(SetDevicePwdActivity.this,
										"修改热点密码成功，重启设备后生效",
										Toast.LENGTH_SHORT).show();
								// 把修改之后的wifi密码保存下来
								SharedPreferences preference = getSharedPreferences(
										"ChangeWiFi", MODE_PRIVATE);
								// Saved only after the camera accepts, so the stored password is
								// the one sent at click time rather than whatever is now typed in
								// the fields.
								preference.edit()
										.putString("wifiPwd", pwdrepeat)
										.commit();
								finish();

							}
							break;
						default:
							break;
						}
					}
				}, SetDevicePwdActivity.this);

		// 设备原密码的规范输入检查
		edit_deviceold.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String tempold = SetDevicePwdActivity.this.edit_deviceold
						.getText().toString();
				// Runs on every change, so under WEP each keystroke that leaves more than 5
				// characters opens another dialog; typing a 6th and then a 7th character shows
				// two. WPA has no live check, and its minimum of 8 is enforced only on save.
				if (nowWifiCap.equals("WEP")) {
					if (tempold.length() > 5) {
						SetDevicePwdActivity.this.showDialog(
								SetDevicePwdActivity.this, "原密码必须是5位");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 设备新密码的规范输入检查
		edit_devicenew.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String tempnew = SetDevicePwdActivity.this.edit_devicenew
						.getText().toString();
				// Same WEP length warning, on the new-password field.
				if (nowWifiCap.equals("WEP")) {
					if (tempnew.length() > 5) {
						SetDevicePwdActivity.this.showDialog(
								SetDevicePwdActivity.this, "新密码必须是5位");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 重复设备新密码的规范输入检查
		edit_devicerepeat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temprepeat = SetDevicePwdActivity.this.edit_devicerepeat
						.getText().toString();
				// Same check on the repeat field; the message names the new password since both
				// fields must hold the same value.
				if (nowWifiCap.equals("WEP")) {
					if (temprepeat.length() > 5) {
						SetDevicePwdActivity.this.showDialog(
								SetDevicePwdActivity.this, "新密码必须是5位");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// 获取控件对象
	private void init() {
		tv_savedpwd = (TextView) findViewById(R.id.tv_savedpwd);
		edit_deviceold = (EditText) findViewById(R.id.edit_deviceold);
		edit_devicenew = (EditText) findViewById(R.id.edit_devicenew);
		edit_devicerepeat = (EditText) findViewById(R.id.edit_devicerepeat);
		clear_deviceold = (ImageView) findViewById(R.id.clear_deviceold);
		clear_devicenew = (ImageView) findViewById(R.id.clear_devicenew);
		clear_devicerepeat = (ImageView) findViewById(R.id.clear_devicerepeat);
		devicepwd_back = (LinearLayout) findViewById(R.id.devicepwd_back);

		clear_deviceold.setOnClickListener(this);
		clear_devicenew.setOnClickListener(this);
		clear_devicerepeat.setOnClickListener(this);
		devicepwd_back.setOnClickListener(this);
		tv_savedpwd.setOnClickListener(this);
	}

	// 对相关点击事件进行处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicepwd_back: // 点击返回箭头
			finish();
			break;
		case R.id.tv_savedpwd:
			pwdold = edit_deviceold.getText().toString();
			pwdnew = edit_devicenew.getText().toString();
			pwdrepeat = edit_devicerepeat.getText().toString();
			// Checks run in field order and stop at the first problem, so each click shows at most
			// one dialog. The request goes out only when all three lengths pass and the new
			// entries match. Under WPA, for example, old "12345678", new "abcdefgh" and repeat
			// "abcdefgi" pass every length check and end at the mismatch dialog.
			if (nowWifiCap.equals("WEP")) {
				if (pwdold.equals("")) {
					showDialog(SetDevicePwdActivity.this, "原密码不能为空");
				} else if (pwdold.length() != 5) {
					showDialog(SetDevicePwdActivity.this, "原密码必须是5位");
				} else if (pwdnew.equals("")) {
					showDialog(SetDevicePwdActivity.this, "新密码不能为空");
				} else if (pwdnew.length() != 5) {
					showDialog(SetDevicePwdActivity.this, "新密码必须是5位");
				} else if (pwdrepeat.equals("")) {
					showDialog(SetDevicePwdActivity.this, "确认密码不能为空");
				} else if (pwdrepeat.length() != 5) {
					showDialog(SetDevicePwdActivity.this, "确认密码必须是5位");
				} else {
					if (pwdnew.equals(pwdrepeat)) {
						// Sends the new password with the old one; the camera's reply is handled
						// in the CODE_SET_TIME case in onCreate.
						cameraConnection.setPassword(pwdrepeat, pwdold);
					} else {
						showDialog(SetDevicePwdActivity.this, "两次输入的新密码不同");
					}
				}
			} else if (nowWifiCap.equals("WPA")) {
				if (pwdold.equals("")) {
					showDialog(SetDevicePwdActivity.this, "原密码不能为空");
				} else if (pwdold.length() < 8) {
					showDialog(SetDevicePwdActivity.this, "原密码不能小于8位");
				} else if (pwdnew.equals("")) {
					showDialog(SetDevicePwdActivity.this, "新密码不能为空");
				} else if (pwdnew.length() < 8) {
					showDialog(SetDevicePwdActivity.this, "新密码不能小于8位");
				} else if (pwdrepeat.equals("")) {
					showDialog(SetDevicePwdActivity.this, "确认密码不能为空");
				} else if (pwdrepeat.length() < 8) {
					showDialog(SetDevicePwdActivity.this, "确认密码不能小于8位");
				} else {
					if (pwdnew.equals(pwdrepeat)) {
						cameraConnection.setPassword(pwdrepeat, pwdold);
					} else {
						showDialog(SetDevicePwdActivity.this, "两次输入的新密码不同");
					}
				}
			}
			break;
		case R.id.clear_deviceold: // 清除密码的x按钮
			edit_deviceold.getText().clear();
			break;
		case R.id.clear_devicenew: // 清除密码的x按钮
			edit_devicenew.getText().clear();
			break;
		case R.id.clear_devicerepeat: // 清除密码的x按钮
			edit_devicerepeat.getText().clear();
			break;
		}
	}

	// 输入不正确的warning弹窗
	public void showDialog(Activity context, String msg) {
		Dialog alertDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统提示");
		builder.setMessage(msg);
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told of each resume and pause, paired with the call in onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
