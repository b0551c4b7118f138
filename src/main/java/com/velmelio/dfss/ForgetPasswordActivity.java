/*
 * Runs the password-recovery screen. The user picks a dialing area, asks for an SMS code, then
 * submits a new password twice. The area starts from the device language and is replaced by what
 * the country picker returns. Both network calls run on worker threads and hand their results back
 * through runOnUiThread. A 60-second countdown locks the code button between requests and is
 * cancelled when the screen is destroyed.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	private LinearLayout forgetpwd_back;// 返回
	private Button btn_forget,// 确认找回密码
			btn_forgetcode;// 找回密码短信验证码
	private EditText forget_phone,// 手机号
			forget_code,// 验证码
			forget_newpwd,// 新密码
			forget_repeatpwd;// 重复密码

	private RelativeLayout forgetpwd_country;// 选择国家/地区
	private TextView forget_textcountry;// 国家/地区
	/**
	 * Dialing prefix sent with both requests. Empty means none is chosen yet, which stops both the
	 * code request and the submit.
	 */
	private String area = "";

	/**
	 * These four are captured from the inputs at submit time, so the worker thread reads fixed
	 * values instead of the live fields.
	 */
	private String phone;
	private String code;
	private String newpwd;
	private String repeatpwd;
	private TimeCount timecount;// 验证码倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		initView();
		// A Chinese locale preselects +86 so the user can skip the picker; any other locale starts
		// empty and must pick.
		String language = AppUtils.getLocalLanguage(this);
		if (language.equals("zh")) {
			forget_textcountry.setTextColor(Color.parseColor("#c8dadf"));
			forget_textcountry.setText("+86	中国");
			area = "+86";
		} else {
			forget_textcountry.setTextColor(Color.parseColor("#717171"));
			forget_textcountry.setText("请选择国家/地区");
			area = "";
		}
	}

	private void initView() {
		forgetpwd_back = (LinearLayout) findViewById(R.id.forgetpwd_back);
		forget_phone = (EditText) findViewById(R.id.forget_phone);
		forget_code = (EditText) findViewById(R.id.forget_code);
		forget_newpwd = (EditText) findViewById(R.id.forget_newpwd);
		forget_repeatpwd = (EditText) findViewById(R.id.forget_repeatpwd);
		btn_forgetcode = (Button) findViewById(R.id.btn_forgetcode);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		forgetpwd_country = (RelativeLayout) findViewById(R.id.forgetpwd_country);
		forget_textcountry = (TextView) findViewById(R.id.forget_textcountry);

		forgetpwd_back.setOnClickListener(this);
		btn_forgetcode.setOnClickListener(this);
		btn_forget.setOnClickListener(this);
		forgetpwd_country.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据返回的结果码来区别
		switch (resultCode) {
		// Only an OK result updates the area, so backing out of the picker keeps the previous
		// choice. The request code is not checked.
		case RESULT_OK: {
			Bundle b = data.getExtras(); // data为选择国家页面回传的Intent
			String countryName = b.getString("countryName");
			String countryNum = b.getString("countryNum");
			area = countryNum;
			forget_textcountry.setTextColor(Color.parseColor("#c8dadf"));
			forget_textcountry.setText(countryNum + "	" + countryName);
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpwd_back:// 返回
			finish();
			break;
		case R.id.forgetpwd_country:
			Intent intent = new Intent();
			intent.setClass(ForgetPasswordActivity.this,
					SelectCountryActivity.class);
			/* 调用startActivityForResult()开启SelectCountryActivity，并等待该activity返回结束 */
			this.startActivityForResult(intent, 12);
			break;
		case R.id.btn_forgetcode:// 发送验证码
			// Checks run in order and the first failure stops here, so the countdown only starts
			// once the area, phone format and network all pass.
			if (area.equals("")) {
				showDialog(ForgetPasswordActivity.this, "请选择国家和地区");
			} else if (!AppUtils
					.isPhoneNumber(forget_phone.getText().toString())) {
				AppUtils.showDialog(this, "请输入正确的手机号");
			} else if (!AppUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request is sent and runs its full minute even if
				// the request fails.
				timecount = new TimeCount(60000, 1000);// 获取倒计时
				timecount.start();
				// 通过网络连接，提交手机号，获取验证码
				new Thread(new Runnable() {
					@Override
					public void run() {
						String sign = ServerConnection.GetCode(
								forget_phone.getText().toString(), area);
						// Only the literal reply "exception" is reported. Any other reply is taken
						// as sent and shows nothing.
						if (sign.equals("exception")) {
							// 情况异常
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ForgetPasswordActivity.this,
											"网络异常，请检查网络连接", Toast.LENGTH_SHORT)
											.show();
								}
							});

						}
					}
				}).start();
			}
			break;
		case R.id.btn_forget:
			phone = forget_phone.getText().toString();
			code = forget_code.getText().toString();
			newpwd = forget_newpwd.getText().toString();
			repeatpwd = forget_repeatpwd.getText().toString();
			// Empty fields are checked in screen order, and only then must the two passwords match
			// exactly. For example, "abc1" and "abc2" both pass the empty checks but stop at the
			// match check.
			if (area.equals("")) {
				showDialog(ForgetPasswordActivity.this, "请选择国家和地区");
			} else if (phone.equals("")) {
				showDialog(ForgetPasswordActivity.this, "请输入手机号");
			} else if (code.equals("")) {
				showDialog(ForgetPasswordActivity.this, "请输入验证码");
			} else if (newpwd.equals("")) {
				showDialog(ForgetPasswordActivity.this, "请输入新密码");
			} else if (repeatpwd.equals("")) {
				showDialog(ForgetPasswordActivity.this, "请输入确认密码");
			} else if (!newpwd.equals(repeatpwd)) {
				showDialog(ForgetPasswordActivity.this, "两次输入密码不同");
			} else {
				// 点击确认找回
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The reply must be JSON with both success and msg. Both are read here,
						// before the hop to the UI thread, so the runnable gets final copies.
						String info = ServerConnection.RetrievePassword(newpwd,
								phone, code, area);
						try {
							JSONObject json = new JSONObject(info);
							final String getResult = json
									.getString("success");
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// success is compared as the text "true". Any other value
									// shows the server's msg and keeps the screen open for another
									// try.
									if (getResult.equals("true")) {
										Toast.makeText(ForgetPasswordActivity.this,
												"设置密码成功，请登录", Toast.LENGTH_SHORT)
												.show();
										finish();
									} else
										Toast.makeText(ForgetPasswordActivity.this,
												msg, Toast.LENGTH_SHORT).show();
								}
							});
						} catch (JSONException e) {
							// A reply that is not JSON, or that lacks either key, ends here and
							// the user sees no message.
							e.printStackTrace();
						}
					}
				}).start();

			}
			break;
		default:
			break;
		}
	}

	// 执行验证码的定时机制
	class TimeCount extends CountDownTimer {
		/**
		 * Both arguments are in milliseconds; the code request uses 60000 total with a tick every
		 * 1000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When time runs out, the button becomes clickable again with a resend label.
			btn_forgetcode.setText("重新发送");
			btn_forgetcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button locked and shows whole seconds by integer division, e.g.
			// 59500 ms left shows 59秒.
			btn_forgetcode.setClickable(false);
			btn_forgetcode.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	protected void onResume() {
		super.onResume();
		// Reports the resume to JPush, paired with the pause report in onPause.
		JPushInterface.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so it updates no views of a closed one.
		if (timecount != null)
			timecount.cancel();
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Shows a modal prompt whose two buttons both only close it; neither choice triggers anything
	 * else.
	 */
	public void showDialog(Activity context, String msg) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("系统提示")
				.setMessage(msg)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

}
