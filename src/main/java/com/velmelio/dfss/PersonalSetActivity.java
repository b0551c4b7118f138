/*
 * Personal settings screen. It builds a three-row settings list and shows the driving-style check
 * boxes with only the first checked and all disabled. A nine-step seek bar is mapped onto the
 * music-stream volume with an offset of 7. As in MatchingCarActivity, a worker thread posts one
 * message to a main-thread handler that drops a camera connection and restores Wi-Fi.
 * onCheckedChanged switches the Wi-Fi access point on or off using the apname and appwd fields.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.adapter.PersonalSetAdapter;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.WiFiManagerUtils;
import com.velmelio.dfss.utils.WifiAdmin;
import com.velmelio.dfss.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalSetActivity extends Activity implements OnCheckedChangeListener {
	private TextView text_details;
	private CheckBox check_new, check_old, check_sport;
	private SeekBar seekbar;
	private AudioManager audioManager;
	private int currentVolume, maxVolume;
	private Handler handler;
	private SwitchButton mySwitch = null;
	private String apname;
	private String appwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_set);
        //找到打开开关
		mySwitch = (SwitchButton)findViewById(R.id.mySwitch);	
		mySwitch.setSwitch(false);	
		
		mySwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
			}
		});
		
		//个人设置listview
		ListView list_down = (ListView) findViewById(R.id.list_down);
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

		// data[]为每项的数据，type[]为每项的样式
		String data[] = { "软件版本更新检测", "常见问题","关于" };
		// One entry per data row, all set to 1; it goes to the adapter together with the rows
		// built from data.
		int type[] = { 1, 1, 1 };
		for (int i = 0; i < data.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("data", data[i]);
			listItem.add(map);
		}
		PersonalSetAdapter personalSetAdapter = new PersonalSetAdapter(listItem, this, type);
		list_down.setAdapter(personalSetAdapter);
		AppUtils.setListViewHeight(list_down);

		// 为Listview每一项设置点击事件
		list_down.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0, the update check, opens About as row 2 does: About asks the server for a newer app.
				switch (position) {
				case 1:
					startActivity(new Intent(PersonalSetActivity.this, FAQActivity.class));
					break;
				case 0:
				case 2:
					WifiAdmin wifiAdmin = new WifiAdmin(PersonalSetActivity.this);
					SharedPreferences settings = getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
					String wifiname = settings.getString("wifiName", "xCamera");
					// Before About opens, the saved camera network name (default xCamera) is
					// passed to removeWiFi.
					wifiAdmin.removeWiFi(wifiname);
					startActivity(new Intent(PersonalSetActivity.this, AboutAppActivity.class));
					break;
				}
			}
		});

		check_new = (CheckBox) findViewById(R.id.check_new);
		check_old = (CheckBox) findViewById(R.id.check_old);
		check_sport = (CheckBox) findViewById(R.id.check_sport);
		text_details = (TextView) findViewById(R.id.text_details);
		
		check_new.setChecked(true);
		// All three boxes are disabled, so check_new stays the only checked box and the user
		// cannot change it.
		check_new.setEnabled(false);
		check_old.setEnabled(false);
		check_sport.setEnabled(false);

		// Start 滚动条
		seekbar = (SeekBar) findViewById(R.id.seekBar);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Progress 0 to 8 maps to volume 7 to 15 through the offset of 7 used below.
		seekbar.setMax(8);
		// Integer percentage of the maximum: with a maximum of 15, volume 5 gives 33, below 47, so
		// the bar goes to 0 and volume is raised to 7; volume 10 gives 66 and progress 3.
		if ((currentVolume * 100 / maxVolume) < 47) {
			seekbar.setProgress(0);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		} else {
			// A volume above 15 gives progress above 8, which SeekBar clamps to its maximum.
			seekbar.setProgress(currentVolume - 7);
		}
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The stream may not take the exact value, so the volume is read back and the bar
				// moved to what was applied; setProgress fires this listener again only when the
				// value changes, so the loop ends.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress + 7, 0);
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				seekBar.setProgress(currentVolume - 7);
			}
		});
		// end 滚动条

		// 返回
		LinearLayout personal_set_back = (LinearLayout) findViewById(R.id.personal_set_back);
		personal_set_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Built on the main thread in onCreate, so the worker thread's message is handled there;
		// msg.what is ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (LocationService.getInstance().getCameraConnected()) {
					AppUtils.disConnectCamera(PersonalSetActivity.this);
				}

				// 配置摄像头无后便启动wifi
				WifiAdmin wifi = new WifiAdmin(PersonalSetActivity.this);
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
				handler.sendMessage(message);
			}
		}).start();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// isChecked is passed straight through as the access point's on or off state, with the
		// same apname and appwd fields in both branches.
		if (isChecked) {
			//开
			WiFiManagerUtils.setWifiApEnabled(PersonalSetActivity.this,true,apname,appwd);
		} else {
			//关
			WiFiManagerUtils.setWifiApEnabled(PersonalSetActivity.this,false,apname,appwd);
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
