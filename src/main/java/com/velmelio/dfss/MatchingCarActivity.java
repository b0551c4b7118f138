/*
 * Car-model step of pairing. On creation a worker thread posts one message to a main-thread
 * handler, which disconnects the camera if LocationService reports it connected and then turns
 * Wi-Fi on or re-enables the network id saved under ChangeWiFi. onResume reloads brand, series and
 * model IDs from the camcfg preferences, so coming back from SelectCarActivity refreshes them.
 * Next requires all three to be non-empty; if Wi-Fi is active it first adds the saved camera
 * network, then opens MatchingWiFiActivity.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.WifiAdmin;

/**
 * 配对车型
 *
 */
public class MatchingCarActivity extends Activity implements OnClickListener {
	private LinearLayout matching_car_back;
	private Button btn_carnext;
	private LinearLayout layout_selectcar;
	private SharedPreferences camcfg = null;
	/**
	 * Assigned in onResume, which runs before any click, so onClick can call equals on them; an
	 * empty string means nothing was chosen.
	 */
	private String braid, serid, modid;
	private String userid;
	private Handler disHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_matching_car);
		this.matching_car_back = ((LinearLayout) findViewById(R.id.matching_car_back));
		this.layout_selectcar = ((LinearLayout) findViewById(R.id.layout_selectcar));
		this.btn_carnext = ((Button) findViewById(R.id.btn_carnext));
		this.matching_car_back.setOnClickListener(this);
		this.layout_selectcar.setOnClickListener(this);
		this.btn_carnext.setOnClickListener(this);

		SharedPreferences settings = getSharedPreferences("shared_login", MODE_PRIVATE);
		userid = settings.getString("userid", "");

		// Built in onCreate on the main thread, so handleMessage runs there even though the
		// message comes from a worker thread; msg.what is not checked.
		disHandler = new Handler() {
			public void handleMessage(Message msg) {

				if (LocationService.getInstance().getCameraConnected()) {
					AppUtils.disConnectCamera(MatchingCarActivity.this);
				}

				// 配置摄像头无后便启动wifi
				WifiAdmin wifi = new WifiAdmin(MatchingCarActivity.this);
				boolean isWiFiActive = wifi.isWiFiEnable();
				if (!isWiFiActive) {
					wifi.openWiFi();
				} else {
					// Falls back to network id 0 when none was saved.
					int netWorkID = getSharedPreferences("ChangeWiFi", MODE_PRIVATE).getInt("connectWiFiID", 0);
					wifi.enableNetWork(netWorkID);
				}
			}
		};
		new Thread(new Runnable() {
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
		case R.id.matching_car_back:
			finish();
			break;
		case R.id.layout_selectcar:
			startActivity(new Intent(this, SelectCarActivity.class));
			break;
		case R.id.btn_carnext:
			if (!braid.equals("") && !serid.equals("") && !modid.equals("")) {
				WifiAdmin wifiAdmin = new WifiAdmin(this);
				boolean isActive = wifiAdmin.isWiFiActive(this);
				if (isActive) {
					SharedPreferences settings = getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
					// The defaults xCamera and 12345 are used when no camera network name or
					// password has been saved under ChangeWiFi.
					String originalWiFiName = settings.getString("wifiName", "xCamera");
					String originalWiFiPWD = settings.getString("wifiPwd", "12345");
					wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(originalWiFiName, originalWiFiPWD, 3));
				}
				// Opens the Wi-Fi step whether or not Wi-Fi was active and a network was added.
				startActivity(new Intent(this, MatchingWiFiActivity.class));
			} else {
				Toast.makeText(this, "请先选择车型", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		camcfg = getSharedPreferences("camcfg", MODE_PRIVATE);
		braid = camcfg.getString("brandID", "");
		serid = camcfg.getString("seriesID", "");
		modid = camcfg.getString("modelID", "");

		if (!braid.equals("") && !serid.equals("") && !modid.equals("")) {
			this.btn_carnext.setEnabled(true);
			this.btn_carnext.setBackgroundResource(R.drawable.register_select);
		} else {
			// Both branches enable Next and only the background changes; the check in onClick is
			// what blocks progress until a model is chosen.
			this.btn_carnext.setEnabled(true);
			this.btn_carnext.setBackgroundResource(R.drawable.changepwd_noclick);
		}
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
