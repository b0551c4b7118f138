/*
 * Takes a phone number and password, sends them to the server on a worker thread, and reads the
 * JSON reply. When "success" is "true", it stores the returned profile fields, the phone and the
 * password in the "shared_login" preferences and opens MainActivity with flag 2. The worker thread
 * then calls submitModel to send the brand, series and model IDs from "camcfg" with the current
 * userid. On creation a handler message restores Wi‑Fi: it drops any camera connection, then turns
 * Wi‑Fi on if it is off, or else re-enables the saved network ID.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.WifiAdmin;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private TextView text_forgetpwd;
	private LinearLayout layout_login_back;

	private Button btn_login;
	private EditText edit_username;
	private EditText edit_password;
	/**
	 * Holds the value from the login reply's data.userid. It is null when the reply has no data or
	 * no userid, and that null is then passed on by submitModel.
	 */
	private String userid;
	/**
	 * Caches the last SubmitModel reply. braid, serid and modid copy the "camcfg" values, which
	 * are empty strings when a key is absent.
	 */
	private String submit;
	private String braid;
	private String serid;
	private String modid;
	private boolean networkState = false;
	/**
	 * Holds the cached avatar image on external storage. onClick deletes it whenever the entered
	 * phone differs from the one stored at the last successful login.
	 */
	private File headFile = new File(Environment.getExternalStorageDirectory()
			+ "/dfss/data/head.png");

	private Handler disHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		layout_login_back = (LinearLayout) findViewById(R.id.layout_login_back);
		layout_login_back.setOnClickListener(this);

		// username
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);

		// login button
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		// forget button
		text_forgetpwd = (TextView) findViewById(R.id.text_forgetpwd);
		text_forgetpwd.setOnClickListener(this);

		// 原WiFi重连
		disHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (LocationService.getInstance().getCameraConnected()) {
					AppUtils.disConnectCamera(LoginActivity.this);
				}
				WifiAdmin wifiAdmin = new WifiAdmin(LoginActivity.this);
				boolean isWiFiActive = wifiAdmin.isWiFiEnable();
				if (!isWiFiActive) {
					wifiAdmin.openWiFi();
				} else {
					SharedPreferences changeWiFissid = getSharedPreferences(
							"ChangeWiFi", MODE_PRIVATE);
					// Falls back to network ID 0 when no ID was saved under "connectWiFiID".
					int netWorkID = changeWiFissid.getInt("connectWiFiID", 0);
					wifiAdmin.enableNetWork(netWorkID);
				}
			}
		};

		// The thread only posts a message, so the Wi‑Fi steps run after onCreate returns rather
		// than inside it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				disHandler.sendMessage(message);
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forgetpwd:
			startActivity(new Intent(LoginActivity.this,
					ForgetPasswordActivity.class));
			break;
		case R.id.layout_login_back:
			finish();
			break;
		case R.id.btn_login:
			// Re-read on every tap, so a network that has come back since the last tap is noticed.
			networkState = AppUtils.isNetworkAvailable(LoginActivity.this);
			final String phone = edit_username.getText().toString();
			final String password = edit_password.getText().toString();

			SharedPreferences phonepreference = LoginActivity.this
					.getSharedPreferences("shared_login", MODE_PRIVATE);
			String prePhone = phonepreference.getString("phone", "");
			// Runs before any validation. For example, if "A" is stored and "B" is typed, head.png
			// is removed even if B's login later fails.
			if (!prePhone.equals(phone)) {
				if (headFile.exists()) {
					headFile.delete();
				}
			}

			if (networkState) {
				if (edit_username.getText().toString().equals("")) {
					showDialog(LoginActivity.this, "请输入手机号");
				} else if (edit_password.getText().toString().equals("")) {
					showDialog(LoginActivity.this, "请输入密码");
				} else if (!AppUtils.isNetworkAvailable(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this, "无网络连接",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// A reply of exactly "exception" is treated as a transport failure.
							// Any other string is parsed as JSON, and a parse error or a missing
							// "success" or "msg" is caught below and only printed, with no message
							// shown.
							String result = ServerConnection.Login(phone,
									password);
							Log.d(TAG, "登录结果：" + result);
							if (result.equals("exception")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(LoginActivity.this,
												"网络异常，请检查网络连接",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								try {
									final JSONObject jsonObject = new JSONObject(
											result);
									final String getResult = jsonObject
											.getString("success");
									final String msg = jsonObject
											.getString("msg");
									// submitModel() below runs on this thread before the UI thread sets userid
									userid = new JSONObject(jsonObject.optString("data", "{}")).optString("userid", null);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// "success" is compared as text. Any value other than
											// "true" or "false" shows nothing.
											if (getResult.equals("true")) {
												// get the userid
												try {
													String data = jsonObject
															.getString("data");
													JSONObject object = new JSONObject(
															data);
													// Overwrites userid on the UI thread with getString,
													// which throws if the key is absent.
													userid = object
															.getString("userid");

													String userpattern = object
															.getString("userpattern");
													String usernick = object
															.getString("usernick");
													String userhead = object
															.getString("userhead");
													String md5 = object
															.getString("md5");

													Toast.makeText(
															LoginActivity.this,
															msg,
															Toast.LENGTH_SHORT)
															.show();
													// Every getString call comes before these writes. So
													// a missing field skips every write, but control
													// still reaches the navigation to MainActivity
													// below.
													SharedPreferences preferences = LoginActivity.this
															.getSharedPreferences(
																	"shared_login",
																	MODE_PRIVATE);
													preferences
															.edit()
															.putBoolean(
																	"login",
																	true)
															.commit();
													preferences
															.edit()
															.putString(
																	"userid",
																	userid)
															.commit();
													preferences
															.edit()
															.putString(
																	"userpattern",
																	userpattern)
															.commit();
													preferences
															.edit()
															.putString(
																	"phone",
																	phone)
															.commit();
													preferences
															.edit()
															.putString(
																	"usernick",
																	usernick)
															.commit();
													preferences
															.edit()
															.putString(
																	"userhead",
																	userhead)
															.commit();
													preferences
															.edit()
															.putString("md5",
																	md5)
															.commit();
													preferences
													.edit()
													.putString(
															"phone",
															phone)
													.commit();
													preferences
													.edit()
													.putString(
															"password",
															password)
													.commit();
													System.out.println(userid);
													System.out
															.println(getResult);
												} catch (JSONException e) {
													e.printStackTrace();
												}

												// Runs even when the data parsing above failed, so
												// MainActivity can open without stored profile
												// fields.
												Intent intent = new Intent();
												intent.setClass(
														LoginActivity.this,
														MainActivity.class);
												//任务栈，已打开mainActivity的情况下，清空上面的所有Activity，重用同一个MainActivity
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												// Flag 2 equals MainActivity's ID_PERSONAL, which
												// selects the personal tab there.
												intent.putExtra("flag", 2);
												startActivity(intent);
												finish();
											} else if (getResult
													.equals("false")) {
												Toast.makeText(
														LoginActivity.this,
														msg, Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
									// submit the model once logged in
									if (getResult.equals("true")) {
										// Runs on this worker thread after the UI runnable has
										// only been queued. Its return value is discarded.
										submitModel();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}

			} else {
				Toast.makeText(LoginActivity.this, "网络连接异常，请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Both buttons only dismiss the dialog. They differ in label alone.
	 */
	public void showDialog(Activity context, String msg) {
		Dialog alertDialog = new android.app.AlertDialog.Builder(context)
				.setTitle("系统提示").setMessage(msg)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					};
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					};
				}).create();
		alertDialog.show();
	}

	/**
	 * Reads the three IDs, sends them together with whatever userid holds at that moment, and
	 * caches and returns the reply.
	 */
	public String submitModel() {
		SharedPreferences camcfg = getSharedPreferences("camcfg", MODE_PRIVATE);
		braid = camcfg.getString("brandID", "");
		serid = camcfg.getString("seriesID", "");
		modid = camcfg.getString("modelID", "");
		submit = ServerConnection.SubmitModel(braid, serid, modid, userid);
		return submit;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports activity lifecycle to the JPush SDK. It is paired with the call in onPause.
		JPushInterface.onResume(LoginActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(LoginActivity.this);
	}

}
