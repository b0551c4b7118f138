/*
 * Shows the device firmware (ROM) version and offers an update or a download, depending on the
 * "isconnect" intent extra. When a device is connected, a worker thread stores the device version
 * in the "shared_login" preferences. versionHandler then compares it with the stored
 * app_romversion and can enable an FTP upload of the local package, followed by an update request
 * whose result updateHandler reports. When no device is connected, a worker thread stores the
 * server's version, URL and MD5, and handler compares them, sending the user to DownLoadActivity
 * when no package file exists. Preferences carry values from threads to handlers, and each thread
 * commits before it sends its message.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.FTPUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本界面：连上设备时比较设备rom版本，并通过ftp上传rom进行更新；
 * 未连设备时从服务器获取rom版本，需要时跳转下载。
 */
@SuppressLint("HandlerLeak")
public class UpdateRomActivity extends Activity {

	private TextView tv_romno;// 版本号
	private TextView tv_update;
	private Button btn_upordown;
	private ProgressDialog progressDialog = null;
	private LinearLayout updateRomback;
	/**
	 * Set from preferences by the not-connected handler; the worker thread below uses its own
	 * local variable of the same name.
	 */
	private String server_romversion = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_rom);
		updateRomback = (LinearLayout)this.findViewById(R.id.updateRomback);
		updateRomback.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});

		btn_upordown = (Button) findViewById(R.id.btn_upordown);
		tv_romno = (TextView) findViewById(R.id.tv_romno);
		tv_update = (TextView) findViewById(R.id.tv_update);
		
		final SharedPreferences preferences = getSharedPreferences("shared_login", MODE_PRIVATE);
		// Version of the package the app holds, or "1.0.0" when the key was never stored; it is
		// read once here, so later writes to this key on this screen do not change the comparisons
		// below.
		final String app_romversion = preferences.getString("app_romversion", "1.0.0");
		
		Intent intent = getIntent();
		final boolean isconnect = intent.getBooleanExtra("isconnect", false);
		if (isconnect == true) {
			//Receives the result of the rom update.
			final Handler updateHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only the upload thread below sends what 0, with obj holding the string
					// returned by CameraConnection.updateRom; any result containing "fail" counts
					// as failure.
					if (msg.what == 0) {
						String result = (String) msg.obj;
						if(result.contains("fail")){
							progressDialog.dismiss();
							Toast.makeText(UpdateRomActivity.this, "ROM更新失败，请重试", Toast.LENGTH_SHORT).show();
						}else{
							progressDialog.dismiss();
							Toast.makeText(UpdateRomActivity.this, "ROM更新完成，重启设备后生效", Toast.LENGTH_SHORT).show();
							SharedPreferences  preferences = getSharedPreferences("shared_login", MODE_PRIVATE);
							// On success the app version becomes the server version last stored by
							// the not-connected path, or "" if there is none, and the button is
							// disabled so the upload cannot be repeated from this screen.
							preferences.edit().putString("app_romversion", preferences.getString("server_romversion", "")).commit();
							btn_upordown.setEnabled(false);
							btn_upordown.setBackgroundResource(R.drawable.changepwd_noclick);
						}	
					}
				}
			};
			
			 
			final Handler versionHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// Read from preferences rather than from the message, because the worker
					// thread commits the device version before it sends what 1.
					String camera_romversion = preferences.getString("camera_romversion", "");
					if (msg.what == 1)
					{
						// Only an exact string match counts as up to date; any other value,
						// including a differently formatted version, leads to the update branches.
						if(camera_romversion.equals(app_romversion)){
							tv_romno.setText(app_romversion);
							tv_update.setText("当前ROM为最新版本，不需更新");
							btn_upordown.setEnabled(false);
							btn_upordown.setText("已是最新版本");
							btn_upordown.setBackgroundResource(R.drawable.changepwd_noclick);
						}else{
							// Determine whether the package exists
							if(fileExists(app_romversion)){
								//The rom is already on your phone
								tv_romno.setText("当前版本号:" + camera_romversion);
								// Reached when a file named app_romversion exists at the external
								// storage root, as checked by fileExists.
								tv_update.setText("ROM已下载，可以更新");
								btn_upordown.setEnabled(true);
								btn_upordown.setText("开始更新");
								btn_upordown.setBackgroundResource(R.drawable.changepwd_selector);
								
								btn_upordown.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog is created before the thread starts, because
										// updateHandler dismisses it when the result arrives.
										progressDialog = ProgressDialog.show(UpdateRomActivity.this, 
												"ROM更新", "ROM上传中，请勿退出...");
										new Thread(new Runnable() {
											@Override
											public void run() {
												// Upload, hashing and the update request run in
												// order on a background thread because they do
												// network and file I/O; the MD5 comes from the same
												// local file that was uploaded.
												FTPUtils.ftpUpload(CameraConnection.CameraServerURL.IP, "21", 
														"root", "",
														Environment.getExternalStorageDirectory().toString(), "/" + app_romversion);
												String md5 = FTPUtils.getFileMD5(new File(Environment.getExternalStorageDirectory().toString(), "/" + app_romversion));
												String result = CameraConnection.updateRom(app_romversion,"rootfs", app_romversion, md5);
												Message message = new Message();
												message.what = 0;
												message.obj = result;
												// Passes the result back to the main thread, where
												// updateHandler updates the views.
												updateHandler.sendMessage(message);
											};
										}).start();
									}
								});
							}else{
								//The rom does not exist on your phone
								tv_romno.setText("当前版本号:" + camera_romversion);
								tv_update.setText("有新版本，建议在WiFi模式下载");
								btn_upordown.setEnabled(true);
								// The label is set, but the button is then disabled, so this path
								// only shows the hint and offers no action.
								btn_upordown.setText("请断开设备后下载");
								btn_upordown.setEnabled(false);
								btn_upordown.setBackgroundResource(R.drawable.changepwd_noclick);
								SharedPreferences sp = getSharedPreferences("shared_login", MODE_PRIVATE);
								// Stores the device version as the app version, so a later
								// connected visit with the same device version takes the
								// up-to-date branch.
								sp.edit().putString("app_romversion", camera_romversion).commit();
							}
						}
					}
				};
			};

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The returned string is stored unchanged before what 1 is sent, and the
					// handler reads it back from preferences.
					String result = CameraConnection.getRomVersion();
					preferences.edit().putString("camera_romversion", result).commit();
					Message message = new Message();
					message.what = 1;
					versionHandler.sendMessage(message);
				}
			}).start();
		} else 
		{
			//Compare with the server rom version
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						//Determine if the current version is already the latest
						server_romversion = preferences.getString("server_romversion", "");
						if(app_romversion.equals(server_romversion)){
							tv_romno.setText("当前版本:" + app_romversion);
							tv_update.setText("当前ROM为最新版本，不需更新");
							btn_upordown.setText("已是最新版本");
							btn_upordown.setEnabled(false);
							btn_upordown.setBackgroundResource(R.drawable.changepwd_noclick);
						}else{
							//The rom is already downloaded; update after connecting the device
							if(fileExists(server_romversion)){
								tv_romno.setText("当前版本:" + app_romversion);
								tv_update.setText("ROM已下载，请连上设备后更新");
								btn_upordown.setText("开始更新");
								btn_upordown.setEnabled(false);
								btn_upordown.setBackgroundResource(R.drawable.changepwd_noclick);
							}else{
								//Updatable Version>Current Version To download
								tv_romno.setText("当前版本:" + app_romversion);
								tv_update.setText("有新版本，建议在WiFi模式下载");
								btn_upordown.setText("开始下载");
								btn_upordown.setEnabled(true);
								btn_upordown.setBackgroundResource(R.drawable.changepwd_selector);
							
								btn_upordown.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										// DownLoadActivity receives the stored URL and server
										// version, and this screen finishes so back does not
										// return to it.
										intent.putExtra("url", preferences.getString("romurl", ""));
										intent.putExtra("server_romversion", preferences.getString("server_romversion", ""));
										intent.setClass(UpdateRomActivity.this, DownLoadActivity.class);
										startActivity(intent);
										finish();
									}
								});
							}
						}
					}
				};
			};
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The response is parsed as JSON whose "data" field is itself a JSON string
					// holding romversion, romurl and md5.
					String result = ServerConnection.GetRom("", "");
					try {
						String data = new JSONObject(result).getString("data");
						JSONObject object = new JSONObject(data);
						String server_romversion = object.getString("romversion");
						String romurl = object.getString("romurl");
						String md5 = object.getString("md5");
						// All three keys are committed before the message is sent, so the handler
						// sees them when it runs.
						preferences.edit().putString("server_romversion", server_romversion).commit();
						preferences.edit().putString("romurl", romurl).commit();
						preferences.edit().putString("md5", md5).commit();
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (JSONException e) {
						// On a parse failure no message is sent, so the views keep the layout's
						// initial state.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	//Judging documents exists
	public boolean fileExists(String fileName) {
		// The path is the external storage root plus "/" plus the name; only existence is checked,
		// not size or content.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
		return file.exists();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls the push SDK on each resume, paired with the onPause call below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
