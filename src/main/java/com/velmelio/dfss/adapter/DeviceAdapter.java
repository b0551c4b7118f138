/*
 * Builds the rows of a camera-device settings list. Each row's layout is chosen by type[position]
 * and filled from the comma-separated "data" value of that row's map. Rows of type 3 also hold an
 * audio switch. Each toggle of that switch starts a background thread that sends a record-state
 * command through CameraConnection. A toast is posted back to the main looper only when the reply
 * matches the expected text exactly.
 */
package com.velmelio.dfss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.dfss.R;
import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.view.SwitchButton;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 功能描述：设备管理的Adapter  
 * 所含组件：	图像信息设置，	显示摄像头类型，显示音频输入
 * 			设置SwitchBtn控制摄像头录音状态，设置TextView将显示读取数据
 */
@SuppressLint("ViewHolder")
public class DeviceAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;
	/**
	 * Parallel to list: getView reads type[position] for each row, so it needs at least as many
	 * entries as list has rows.
	 */
	private int[] type;

	/**
	 * DeviceAdapter的构造方法
	 */
	public DeviceAdapter(List<HashMap<String, String>> list, Context context,
			int[] type) {
		super();
		this.list = list;
		this.context = context;
		this.type = type;
	}

	/**
	 * 重写getCount()方法
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * 重写getItem(int position)方法
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 重写getItemId()方法
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重写getView()方法
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = null;
		// convertView is not reused, so every call inflates a fresh row. A type value outside 0 to
		// 3 matches no case and leaves view null.
		switch (type[position]) {
		case 0:
			view = mInflater.inflate(R.layout.device_item1, null);
			String content = list.get(position).get("data");
			// "data" needs two comma-separated fields, such as "Camera,X1", which gives
			// items[0]="Camera" and items[1]="X1". split drops trailing empty fields, so "Camera,"
			// yields one element and items[1] throws ArrayIndexOutOfBoundsException.
			String[] items = content.split(",");
			TextView text_machine = (TextView) view
					.findViewById(R.id.text_machine);
			TextView text_machinename = (TextView) view
					.findViewById(R.id.text_machinename);
			ImageView image_machine = (ImageView) view
					.findViewById(R.id.image_machine);
			image_machine.setImageResource(R.drawable.arrow_right);
			text_machine.setText(items[0]);// 设置交互文字信息
			text_machinename.setText(items[1]);
			break;
		case 1:
			view = mInflater.inflate(R.layout.device_item2, null);
			String infoContent = list.get(position).get("data");
			String[] infoItems = infoContent.split(",");
			TextView text_deviceID = (TextView) view
					.findViewById(R.id.text_deviceID);// 设备型号
			TextView text_deviceno = (TextView) view
					.findViewById(R.id.text_deviceno);// 设备编号
			text_deviceID.setText(infoItems[0]);
			text_deviceno.setText(infoItems[1]);
			break;
		case 2:
			view = mInflater.inflate(R.layout.device_item3, null);
			// Type 2 shows the whole "data" string without splitting it.
			String title = list.get(position).get("data");
			TextView text_rom = (TextView) view.findViewById(R.id.text_rom);
			text_rom.setText(title);
			break;
		case 3:
			view = mInflater.inflate(R.layout.device_item5, null);
			String audioContent = list.get(position).get("data");
			String[] audioItems = audioContent.split(",");
			TextView text_sound = (TextView) view.findViewById(R.id.text_sound);
			text_sound.setText(audioItems[0]);// 设置设备音频输入
			SwitchButton audio_switch = (SwitchButton) view.findViewById(R.id.video_switch);
			// The second field is the current record state. Only the exact string "0" sets the
			// switch off; any other value, "1" or "yes", sets it on.
			if (audioItems[1].equals("0")) {
				audio_switch.setSwitch(false);// 状态为"0"时关闭音频录制
			} else {
				audio_switch.setSwitch(true);
			}
			// The command runs on a new thread for each toggle, so the list's UI thread never
			// waits on the camera reply.
			audio_switch.setOnChangeListener(new SwitchButton.OnChangeListener() {
					@Override
					public void onChange(SwitchButton sb, boolean state) {
						if (state) {
							new Thread(new Runnable() {
								@Override
							public void run() {
								// "1" requests enabling recording, and the disable branch below
								// sends "0".
								String cmd = "1";
								String reply = CameraConnection.setAudioRecordState(cmd);
								// Any other reply gives no feedback. A null reply would throw
								// NullPointerException on the worker thread, because equals is
								// called on reply.
								if(reply.equals("OK, enable audio record.")) {
									showToastOnMainLooper("录音开启");
								}
							}
						}).start();
						} else {
							new Thread(new Runnable() {
							@Override
							public void run() {
								String cmd = "0";
								String reply = CameraConnection.setAudioRecordState(cmd);
								if(reply.equals("OK, disable audio record.")) {
									showToastOnMainLooper("录音关闭");
								}
							}
						}).start();
						}
					}
				});
			break;
		}
		return view;
	}

	/**
	 * The audio requests run off the UI thread, so their Toast is shown on the main Looper and the
	 * worker thread ends.
	 */
	private void showToastOnMainLooper(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
