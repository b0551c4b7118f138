/*
 * Builds the device settings screen in one of two modes, chosen by whether LocationService reports
 * a connected camera. When a camera is connected, a worker thread reads the recorder's audio
 * state, device ID and camera configuration through CameraConnection. It hands the results to
 * main-thread code that fills device_list1 and labels btn_adddevice as add or reconfigure. When no
 * camera is connected, a worker thread asks ServerConnection for the user's devices, and a
 * main-thread handler shows either device_list2 or a no-device notice. Row taps and button clicks
 * then open the name, password, ROM, SD-card or vehicle-matching screens.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.adapter.DeviceAdapter;
import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.WiFiManagerUtils;
import com.velmelio.dfss.view.SwitchButton;
import com.velmelio.dfss.xcamera.XCCameraParamC;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置界面
 */
public class DeviceSetActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Snapshot of LocationService's camera connection state, taken once in onCreate; it decides
	 * which of the two layouts and loading threads run.
	 */
	private boolean cameraconnect = false;
	private LinearLayout audioLayout;
	private SwitchButton audioSwitch = null;
	/**
	 * Main-thread handler for the no-camera branch; it must be assigned before the server thread
	 * starts, because that thread posts to it.
	 */
	private Handler handler = null;
	/**
	 * Written by the server thread just before each post; a new Message is created each time, so a
	 * sent message is never reused.
	 */
	private Message message = null;
	private Button btn_adddevice;
	private ListView device_list1, device_list2;
	private RelativeLayout device_noconnect, layout_nodevice;
	private TextView text_devicename, text_nodevice;
	private LinearLayout personal_set_back;
	private String devicename, audioState, deviceId, supplier, rom_version,
			rom_versionold;
	/**
	 * Set only when the fetched camera configuration passes the nonzero checks; it stays null when
	 * no valid configuration was read.
	 */
	private XCCameraParamC cameraParam = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_device_set);
		init();
		// The user id and stored ROM version come from the same 'shared_login' preferences file
		// that the firmware callback below writes to.
		SharedPreferences shared = getSharedPreferences("shared_login", MODE_PRIVATE);
		final String userid = shared.getString("userid", "");
		rom_versionold = shared.getString("romversion", "");

		/**
		 * 获取摄像头rom版本号
		 */
		CameraConnection cameraConnection = new CameraConnection(
				new CameraConnection.ResponseHandler() {
					@Override
					public void handleResponse(int request_code, String response) {
						switch (request_code) {
						case CameraConnection.CODE_FIRMWARE_VERSION:
							SharedPreferences shared = getSharedPreferences(
									"shared_login", MODE_PRIVATE);
							// The firmware version reply is stored under 'camera_romversion';
							// commit writes synchronously, so the value is saved before the
							// callback returns.
							shared.edit().putString("camera_romversion",
									response).commit();
							break;

						default:
							break;
						}
					}
				}, this);
		cameraConnection.getFirmwareVersion();

		// 首先判断当前是否连接上摄像头
		cameraconnect = LocationService.getInstance().getCameraConnected();
		// sdk把数值camera 获取耗时操作放在工作线程，更新ui放在主线程
		final android.os.Handler deviceHandler = new android.os.Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					device_list1.setVisibility(View.VISIBLE);
					device_noconnect.setVisibility(View.GONE);
					devicename = WiFiManagerUtils.getWiFiName(
							DeviceSetActivity.this).replace("\"", "");
					// When the ID reply was 12 characters or shorter, the worker left deviceId
					// empty. This branch then shows blank ID and supplier values and forces
					// audioState to "0", overriding what the recorder reported.
					if (deviceId.equals("")) {
						deviceId = " ";
						supplier = " ";
						audioState = "0";
					}
					ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
					// Each row is a 'label,value' string, and rows without a value end in ', '.
					// The style array is matched to rows by index, so adding or reordering a row
					// needs the same change in style and in the position cases of onItemClick.
					String[] arr = new String[] { "设备名称," + devicename, "修改设备密码, ",
							"用户查看, ", "设备安装中轴线, ", "设备是否录音," + audioState,
							"设备ID," + deviceId, "供应商信息," + supplier, "ROM管理, ",
							"SD卡管理" };
					int[] style = new int[] { 0, 0, 0, 0, 3, 1, 1, 0, 2 };
					for (int i = 0; i < arr.length; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("data", arr[i]);
						listItem.add(map);
					}
					DeviceAdapter adapter = new DeviceAdapter(listItem,
							DeviceSetActivity.this, style);
					device_list1.setAdapter(adapter);
					// 设置listView高度自适应
					AppUtils.setListViewHeight(device_list1);
					device_list1.setOnItemClickListener(DeviceSetActivity.this);
				}
			}
		};
		if (cameraconnect) {
			new Thread(new Runnable() {
				public static final String TAG = "DeviceSetActivity";

				@Override
				public void run() {
					// 获取ID记录仪录音状态
					String result = CameraConnection.getAudioRecordState();
					// Keeps only the last character of the reply: a reply ending in '1' gives
					// audioState '1', and an empty reply gives '0'.
					audioState = result.length() > 0 ? result.substring(result.length() - 1) : "0";
					// 获取设备ID
					String idResult = CameraConnection.getDeviceId();
					// Drops the first 12 characters of the reply, so a 20-character reply leaves
					// its last 8 as the ID; a reply of 12 characters or fewer yields an empty ID.
					deviceId = idResult.length() > 12 ? idResult.substring(12) : "";
					// 发送信息给主线程 更新ui
					Message message = new Message();
					message.what = 0;
					// Sent after audioState and deviceId are assigned, so the handler reads both
					// values already filled in; the list is posted before the configuration
					// request below runs.
					deviceHandler.sendMessage(message);

					// 获取摄像机配置参数，在摄像头没有任何参数的情况下，应该显示添加设备
					String cfgResult = CameraConnection.getCamcfg();
					Log.i(TAG, "result:" + cfgResult);
					// An empty configuration reply means the camera has no stored parameters, so
					// the button offers to add a device.
					if (cfgResult.equals("")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_adddevice.setText("添加设备");
							}
						});
					} else {
						try {
							JSONObject object = new JSONObject(cfgResult);

							// getDouble and getString throw JSONException when a key is missing or
							// has the wrong type, which sends control to the catch below and the
							// 'add device' label.
							double positionZ = object.getDouble("positionZ");
							double positionX = object.getDouble("positionX");
							double positionY = object.getDouble("positionY");
							// Each coordinate passes through its decimal string before narrowing
							// to float, the same conversion DoubleToFloat performs for the other
							// values.
							final float z = new BigDecimal(
									String.valueOf(positionZ)).floatValue();
							final float x = new BigDecimal(
									String.valueOf(positionX)).floatValue();
							final float y = new BigDecimal(
									String.valueOf(positionY)).floatValue();

							final float vehicleWidth = DoubleToFloat(object
									.getDouble("vehicleWidth"));
							final String versionNum = object
									.getString("versionNum");
							final float pan = DoubleToFloat(object
									.getDouble("pan"));
							final String brandID = object.getString("brandID");
							final String seriesID = object
									.getString("seriesID");
							final String modelID = object.getString("modelID");
							final float tilt = DoubleToFloat(object
									.getDouble("tilt"));
							final float roll = DoubleToFloat(object
									.getDouble("roll"));

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// All six checks must pass: z and vehicle width nonzero, and
									// the four identifiers other than "0". If any one fails, the
									// button keeps the 'add device' label and cameraParam is left
									// untouched.
									if (z != 0 && vehicleWidth != 0
											&& !versionNum.equals("0")
											&& !brandID.equals("0")
											&& !seriesID.equals("0")
											&& !modelID.equals("0")) {
										cameraParam = new XCCameraParamC(x, y,
												z, tilt, roll, pan,
												vehicleWidth, versionNum,
												brandID, seriesID, modelID);
										btn_adddevice.setText("重新配置设备");
									} else {
										btn_adddevice.setText("添加设备");
									}
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									btn_adddevice.setText("添加设备");
								}
							});
						}
					}
				}
			}).start();
		} else {
			// With no camera, the screen shows the not-connected panel and hides the settings
			// list; taps on that panel are handled in onClick.
			btn_adddevice.setText("添加设备");
			text_devicename.setText("当前无设备连接");
			device_list1.setVisibility(View.GONE);
			device_noconnect.setVisibility(View.VISIBLE);
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						device_list2.setVisibility(View.VISIBLE);
						layout_nodevice.setVisibility(View.GONE);
						// Case 1 lists the two fixed entries of arr, and any row opens
						// HistoryDeviceMessage without passing which row was tapped.
						String[] arr = new String[] { "机器1", "机器2" };
						List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
						for (int i = 0; i < arr.length; i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", arr[i]);
							listItems.add(map);
						}
						SimpleAdapter simpleAdapter = new SimpleAdapter(
								DeviceSetActivity.this, listItems,
								R.layout.device_item4, new String[] { "name" },
								new int[] { R.id.text_historydevice });
						device_list2.setAdapter(simpleAdapter);
						// 设置listView高度自适应
						AppUtils.setListViewHeight(device_list2);
						device_list2
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent();
										intent.setClass(DeviceSetActivity.this,
												HistoryDeviceMessage.class);
										startActivity(intent);
									}
								});
						break;
					case 2:
						device_list2.setVisibility(View.GONE);
						layout_nodevice.setVisibility(View.VISIBLE);
						text_nodevice.setText("暂没有使用过其他设备");
						break;
					}
				}
			};
			// 从服务器获取设备信息
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Only success values "true" and "false" post a message; any other value, or
					// unparsable JSON, posts nothing and leaves the layout as set above.
					String result = ServerConnection.GetDeviceByUser(userid);
					try {
						JSONObject object = new JSONObject(result);
						String success = object.getString("success");
						// The msg value is not kept, but getString still throws when the key is
						// absent, so such a reply ends in the catch with no message posted.
						object.getString("msg");
						if (success.equals("true")) {
							message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else if (success.equals("false")) {
							message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void init() {
		// supplier gets a default here, before onCreate's threads run; the empty-ID branch of
		// deviceHandler replaces it with a blank.
		supplier = "SampleVendor";
		btn_adddevice = (Button) findViewById(R.id.btn_adddevice);
		device_list1 = (ListView) findViewById(R.id.device_list1);
		device_noconnect = (RelativeLayout) findViewById(R.id.device_noconnect);
		text_devicename = (TextView) findViewById(R.id.text_devicename);
		layout_nodevice = (RelativeLayout) findViewById(R.id.layout_nodevice);
		text_nodevice = (TextView) findViewById(R.id.text_nodevice);
		device_list2 = (ListView) findViewById(R.id.device_list2);
		personal_set_back = (LinearLayout) findViewById(R.id.personal_set_back);
		device_noconnect.setOnClickListener(this);
		personal_set_back.setOnClickListener(this);
		btn_adddevice.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions 0, 1, 7 and 8 open screens; the remaining rows, including the audio, ID
		// and supplier rows, do nothing when tapped.
		if (parent == device_list1) {
			switch (position) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("devicename", devicename);
				intent.setClass(this, SetDeviceNameActivity.class);
				startActivity(intent);
				break;

			case 1:
				Intent intent1 = new Intent();
				intent1.setClass(this, SetDevicePwdActivity.class);
				startActivity(intent1);
				break;
			case 7:
				Intent intent7 = new Intent();
				// The ROM screen receives isconnect true here and false from the not-connected
				// panel in onClick.
				intent7.putExtra("isconnect", true);
				intent7.setClass(this, UpdateRomActivity.class);
				startActivity(intent7);
				break;
			case 8:
				startActivity(new Intent(this, SDManageActivity.class));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_set_back:
			finish();
			break;
		case R.id.device_noconnect:// 未使用过设备
			Intent intent = new Intent();
			intent.putExtra("isconnect", false);
			intent.setClass(this, UpdateRomActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_adddevice:
			// 改变SharedPreferences的值
			// 车辆匹配SharedPreferences
			SharedPreferences adddeviceShare = getSharedPreferences(
					"adddevice", MODE_PRIVATE);
			// Resets the vehicle-matching and camera-configuration preferences before opening
			// MatchingCarActivity. Each setting gets its own edit and commit, so every write is
			// synchronous and finishes before startActivity is called.
			adddeviceShare.edit().putInt("carmodel", 0).commit();
			// 摄像机参数配置SharedPreferences
			SharedPreferences camcfgShare = getSharedPreferences("camcfg", MODE_PRIVATE);
			camcfgShare.edit().putString("brandID", "").commit();
			camcfgShare.edit().putString("seriesID", "").commit();
			camcfgShare.edit().putString("modelID", "").commit();
			camcfgShare.edit().putFloat("pan", 0.0f).commit();
			camcfgShare.edit().putFloat("tilt", 0.0f).commit();
			camcfgShare.edit().putBoolean("isAdjustSave", false).commit();
			Intent intent2 = new Intent();
			intent2.setClass(this, MatchingCarActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * double转为float
	 */
	private float DoubleToFloat(double data) {
		// Converts through the double's decimal string, so the float is parsed from text such as
		// "1.25" rather than narrowed directly from the binary value.
		return new BigDecimal(String.valueOf(data)).floatValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface.onResume here is paired with JPushInterface.onPause in onPause,
		// bracketing each period the screen is in the foreground.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
