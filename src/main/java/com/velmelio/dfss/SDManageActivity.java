/*
 * Shows the camera's SD-card usage and offers formatting and a link to video management, but only
 * when the camera was connected when the screen was created. onResume reads the capacity on a
 * worker thread, stores the parsed numbers in fields, then signals handler, which draws them on
 * the main thread. Formatting goes confirmation dialog, wait dialog, worker-thread
 * CameraConnection call, then formatHandler, which closes the wait dialog and reports the outcome.
 * The wait dialog must exist before the worker thread sends its result.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SD卡管理的界面
 */
public class SDManageActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private LinearLayout sdcard_back;
	private ProgressBar sd_progress; // SD卡容量显示进度条
	private TextView text_content; // 显示已经使用的SD卡容量和剩余容量
	private ListView sdcard_list;
	private LinearLayout layout_sdManager;//SD卡管理的整体界面布局
	private TextView text_notConnect;//设备未连接的提示文字
	/**
	 * SD卡列表项标题
	 */
	private String[] title = { "格式化SD卡", "SD卡健康管理",
			"视频管理" };
	private int image = R.drawable.arrow_right;
	private List<Map<String, Object>> listItem = null;
	/**
	 * Captured once in onCreate, so later resumes use that value even if the camera connects or
	 * disconnects meanwhile.
	 */
	private boolean cameraconnect = false; // IPC是否连接上，默认为没连接上
	/**
	 * These four fields are written on the worker thread in onResume before the message is sent,
	 * and read afterwards by handler.
	 */
	int total_space; // SD卡全部容量
	int used_space; // SD卡已用容量
	int left_space; // SD卡剩余容量
	int progress; // SD卡已用容量在整个容量中所占百分比
	AlertDialog dig;
	AlertDialog waitDialog;
	/**
	 * 接收子线程读取SD卡容量的结果，并更新界面
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 0 means the capacity was parsed and is drawn; 1 means the reply did not start with
			// "OK", which shows empty values and asks for a card.
			switch (msg.what) {
			case 0:
				sd_progress.setMax(100);
				sd_progress.setProgress(progress);
				text_content.setText("已使用" + used_space + "M/"
						+ "剩余" + left_space + "M");
				break;
			case 1:
				sd_progress.setProgress(0);
				text_content.setText("已使用" + "0M/" + "剩余" + "0M");
				Toast.makeText(SDManageActivity.this, "请插入SD卡",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 处理格式化SD卡的结果，关闭等待框并提示
	 */
	final Handler formatHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every case closes waitDialog, so showFormatDeviceDialog has to have run first; other
			// codes leave it open.
			switch (msg.what) {
			case 0:
				waitDialog.dismiss();
				Toast.makeText(SDManageActivity.this,
						"格式化成功，重启设备后生效", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				waitDialog.dismiss();
				Toast.makeText(SDManageActivity.this, "请插入SD卡",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				waitDialog.dismiss();
				Toast.makeText(SDManageActivity.this, "格式化失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sdmanage);
		sdcard_back = (LinearLayout) findViewById(R.id.sdcard_back);
		sdcard_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
		
		sd_progress = (ProgressBar) findViewById(R.id.sd_progress);
		text_content = (TextView) findViewById(R.id.text_content);
		sdcard_list = (ListView) findViewById(R.id.sdcard_list);
		layout_sdManager=(LinearLayout)findViewById(R.id.layout_sdManager);
		text_notConnect=(TextView)findViewById(R.id.text_notconnect);
		
		cameraconnect = LocationService.getInstance()
				.getCameraConnected();

		listItem = new ArrayList<Map<String, Object>>();
		// Builds one row per title, all with the same arrow image; a row's position matches its
		// index in title.
		for (int i = 0; i < title.length; i++) {
			Map<String, Object> listItems = new HashMap<String, Object>();
			listItems.put("title", title[i]); // 列表项标题
			listItems.put("image", image);
			listItem.add(listItems);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItem,
				R.layout.device_item1, new String[] { "title", "image" },
				new int[] { R.id.text_machine, R.id.image_machine });
		sdcard_list.setAdapter(simpleAdapter);
		sdcard_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1, the health entry, falls through to default and does nothing.
		switch (position) {
		case 0:
			// 格式化SD卡
			showdialog(this, "确定要格式化SD卡吗");
			break;
		case 2:
			// 视频管理
			startActivity(new Intent(this, SaveRecordActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果目前IPC已经连接了，就可以执行ipc通讯部分的
		if (cameraconnect) {
			layout_sdManager.setVisibility(LinearLayout.VISIBLE);
			text_notConnect.setVisibility(TextView.GONE);
			new Thread(new Runnable() {
				public void run() {
					String capacity = CameraConnection.getSDCardCapacity();
					// 返回以逗号分隔：状态,总容量,已用容量,剩余容量,已用百分比
					String[] capacityFields = capacity.split(",");
					if (capacityFields[0].equals("OK")) {
						total_space = Integer.parseInt(capacityFields[1]);
						used_space = Integer.parseInt(capacityFields[2]);
						left_space = Integer.parseInt(capacityFields[3]);
						progress = Integer.parseInt(capacityFields[4].substring(0,
								capacityFields[4].indexOf("%")));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}).start();
		}else{
			layout_sdManager.setVisibility(LinearLayout.GONE);
			text_notConnect.setVisibility(TextView.VISIBLE);
		}

		
		
		JPushInterface.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * 格式化SD卡提示界面
	 */
	public void showdialog(Context context, String message) {
		dig = new AlertDialog.Builder(context).create();
		dig.setCanceledOnTouchOutside(false);
		// The custom layout is set after show(), because AlertDialog builds its own content when
		// first shown and would replace it.
		dig.show();
		Window window = dig.getWindow();
		window.setContentView(R.layout.task_dialog);
		TextView text_message = (TextView) window
				.findViewById(R.id.text_taskname);
		text_message.setText(message);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dig.dismiss(); 
				// 进行格式化SD卡操作
				showFormatDeviceDialog(SDManageActivity.this, "正在格式化SD卡中...");
				new Thread(new Runnable() {
					public void run() {
						String result = CameraConnection.formatSdcard();
						String[] resultFields = result.split(",");
						// The first field is checked for "OK", but the no-card reply is compared
						// in full, since it contains a comma itself; any other reply counts as
						// failure.
						if (resultFields[0].equals("OK")) {
							Message message = new Message();
							message.what = 0;
							formatHandler.sendMessage(message);
						} else if (result.equals("Failed, no mmcblk0p1!")) {
							// 设备上没有插入sdcard
							Message message = new Message();
							message.what = 1;
							formatHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 2;
							formatHandler.sendMessage(message);
						}
					}
				}).start();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dig.dismiss();
			}
		});

	}
	
	/**
	 * 格式化SD卡的等待框
	 * @param context
	 * @param remindMessage
	 */
	public void showFormatDeviceDialog(Context context, String remindMessage) {
		waitDialog = new AlertDialog.Builder(context).create();
		// Outside touches do not close it, so it stays until formatHandler dismisses it.
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.show();
		Window window = waitDialog.getWindow();
		window.setContentView(R.layout.wait_dialog);
		TextView text_msg = (TextView) window
				.findViewById(R.id.text_remindMessage);
		text_msg.setText(remindMessage);
	}

}
