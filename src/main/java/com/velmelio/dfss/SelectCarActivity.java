/*
 * Loads the car brands for the logged-in user on a worker thread and shows them as an alphabetical
 * list with one-letter group headers and a touchable letter strip. The worker thread parses the
 * server reply into data. It then messages a Handler on the main thread, which runs sortIndex,
 * builds CarAdapter and calls getIndexView, in that order. The adapter reads indexdata and fills
 * selector, and the strip's touch listener reads selector. Tapping a brand passes its id and
 * display name to SeclectSeriesActivity and saves the name in the carModel preferences.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.MobileNetWorkUtils;
import com.velmelio.dfss.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarActivity extends Activity {
	private List<HashMap<String, String>> list;
	private ListView car_list;
	/**
	 * Labels of the index strip, top to bottom; a touch maps to a slot here by y divided by
	 * height, and a group header only gets a jump target if its letter is in this array.
	 */
	private String[] letters = { "A", "B", "C", "D", "F", "G", "H", "J", "K",
			"L", "M", "N", "O", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	protected static final String tag = "SelectCarActivity";
	private boolean wifiConnect;
	private ProgressBar progress_car;
	/**
	 * Each entry is the brand name, a comma and the brand id, filled by the worker thread from the
	 * server reply.
	 */
	private String[] data = {};// 获取原始数据
	private String[] braid = {};
	/**
	 * Sorted mix of one-letter headers and data entries; list row positions index straight into
	 * this array.
	 */
	private String[] indexdata = {};// 处理后的数据 加上title和word
	/**
	 * Maps a strip letter to the row of its header in indexdata; built in the CarAdapter
	 * constructor.
	 */
	private HashMap<String, Integer> selector;// 选中数据的索引
	/**
	 * Pixel height of one strip cell, the strip height divided by the number of letters.
	 */
	private int height;// 滑动的高度
	private LinearLayout layout_index;
	private TextView text_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_car);
		//获取登录时的userid
		SharedPreferences loginPreferences = getSharedPreferences("shared_login", MODE_PRIVATE);
		// Empty when no login was saved, and still sent to the server in that case.
		final String userid = loginPreferences.getString("userid", "");
		progress_car = (ProgressBar) this.findViewById(R.id.progress_car);
		boolean isNetConnect = MobileNetWorkUtils
				.getMobileDataState(SelectCarActivity.this, null);
		wifiConnect = WifiAdmin.isWiFiConnected(SelectCarActivity.this);
		// 检查网络连接
		if (!isNetConnect && !wifiConnect) {
			AppUtils.remindDialog(SelectCarActivity.this,
					"请连接移动网络");
		}
		// Created on the main thread, so handleMessage runs there and may touch views; the worker
		// thread sends to it only after data is filled.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					// 车型Listview详情
					sortIndex();
					car_list = (ListView) findViewById(R.id.car_list);
					carAdapter = new CarAdapter(SelectCarActivity.this);
					car_list.setAdapter(carAdapter);
					progress_car.setVisibility(View.GONE);
					car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent =new Intent();								
							// For an entry such as "abcName,7", braId is "7" and carname is
							// "Name", the text from index 3 up to the first comma, matching what
							// getView shows; header rows never get here because isEnabled turns
							// them off.
							intent.putExtra("braId", indexdata[position].substring(indexdata[position].indexOf(",")+1));
							intent.putExtra("carname", indexdata[position].substring(3,indexdata[position].indexOf(",")));
							//获取点击位置非首字母汽车品牌
							SharedPreferences carPreferences =SelectCarActivity.this.getSharedPreferences("carModel", MODE_PRIVATE);
							carPreferences.edit().putString("carname", indexdata[position].substring(3,indexdata[position].indexOf(","))).commit();
							intent.setClass(SelectCarActivity.this, SeclectSeriesActivity.class);
							startActivity(intent);	
						};
					});
					// Runs after the adapter exists because the strip's touch listener reads
					// selector, which the adapter constructor fills.
					getIndexView();// 获取索引
					
				}

			};
		};

		new Thread(new Runnable() {
			public void run() {
				try {
					// Holds off the server request for three seconds.
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String result = ServerConnection.GetBrald(userid);
				Log.d(tag, "车型选择：" + result);

				// Shown both when the request fails and when its reply can't be read.
				Runnable failed = new Runnable() {

					@Override
					public void run() {
						progress_car.setVisibility(View.GONE);
						Toast.makeText(SelectCarActivity.this, "网络连接异常，请检查网络连接",
								Toast.LENGTH_LONG).show();

					}
				};
				// The request helper reports failure by returning the literal string "exception"
				// instead of throwing.
				if (result.equals("exception")) {
					SelectCarActivity.this.runOnUiThread(failed);

				} else {
					try {
						JSONArray jsonArray = (new JSONObject(result))
								.getJSONArray("data");
						data = new String[jsonArray.length()];

						list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray.opt(i);
							// Name and id are joined by a comma; the click handler and getView
							// take the id as everything after the first comma.
							data[i] = jo.getString("braname") + ","
									+ jo.getString("braId");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("braname", jo.getString("braname"));
							map.put("initials", jo.getString("initials"));
							map.put("braId", jo.getString("braId"));
							list.add(map);
						}
						// Only a parsed response reaches the handler; on a JSONException the
						// progress bar hides, and a toast tells of the failure.
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						SelectCarActivity.this.runOnUiThread(failed);
					}

				}
			}
		}).start();

		LinearLayout select_car_back = (LinearLayout) this
				.findViewById(R.id.select_car_back);
		select_car_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 获取索引并且显示在屏幕


		layout_index = (LinearLayout) findViewById(R.id.layout_index);
		layout_index.setBackgroundColor(Color.parseColor("#00ffffff"));
		text_index = (TextView) findViewById(R.id.text_index);
		text_index.setVisibility(View.INVISIBLE);
		
	}

	// 获取焦点后，获取索引的高度
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Recomputed on every focus change; getIndexView and the touch mapping read it, so it must
		// be set before the list loads. With a 420-pixel strip and 21 letters each cell is 20
		// pixels.
		height = layout_index.getHeight() / letters.length;
	}

	public void sortIndex() {
		// The set keeps each first character once, in sorted order, so each group gets exactly one
		// header.
		TreeSet<String> set = new TreeSet<String>();// 用来存放字母
		// 遍历原始数据，将数据的首字母取出存放
		for (String string : data)
			set.add(String.valueOf(string.charAt(0)));
		// 总数据长度为原始数据加上分组字母的数量
		indexdata = new String[data.length + set.size()];
		int i = 0;
		// 遍历set，将分组字母放入数组前部
		for (String string : set) {
			indexdata[i] = string;
			i++;
		}
		// 数组拼接，用来将原始数据和分组区分放入
		// 完成后数组中的前面部分是区分字母，后面部分是原始数据
		System.arraycopy(data, 0, indexdata, set.size(), data.length);
		// 对数据进行排序，之后会数据就是前面是字母后面是字母附属选项目
		Arrays.sort(indexdata, String.CASE_INSENSITIVE_ORDER);
	}

	public void getIndexView() {
		// Every letter cell gets the same height, so y divided by height in the touch listener
		// lines up with the cells.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				height);
		// 循环动态添加TextView
		for (int i = 0; i < letters.length; i++) {
			// 创建TextView
			TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(letters[i]);
			tv.setTextColor(Color.parseColor("#c8dadf"));

			tv.setPadding(10, 0, 10, 0);
			// 向LinearLayout中添加View
			layout_index.addView(tv);
			// The listener sits on the whole strip rather than on each letter view, so getY is
			// measured from the top of the strip.
			layout_index.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// y就是触点滑动的位置距离最顶部的距离
					float y = event.getY();
					
					// 判断当前触点的位置是位于哪一个选项卡中
					int index = (int) (y / height);
					if (index > -1 && index < letters.length) {
						
						// 获取key上的内容
						String key = letters[index];
						
						// 判断selector中是否有这个key，有则说明key是字母，将列表滑动到指定位置
						if (selector.containsKey(key)) {
							
							int pos = selector.get(key);
							// Header views also take list positions, so their count is added to
							// the indexdata row.
							if (car_list.getHeaderViewsCount() > 0) {
								// 添加的头部也会占用位置,因此需要在pos的基础上加上头部数量
								car_list.setSelectionFromTop(
										(pos + car_list.getHeaderViewsCount()),
										0);
							} else {
							
								car_list.setSelectionFromTop(pos, 0);
							}
							text_index.setVisibility(View.VISIBLE);
							text_index.setText(letters[index]);
						}
					}
			
					// Down darkens the strip; up makes it transparent again and hides the letter
					// bubble, while moves only scroll the list.
					switch (event.getAction()) {
					// 按下
					case MotionEvent.ACTION_DOWN:
						layout_index.setBackgroundColor(Color
								.parseColor("#606060"));
						break;
					// 抬起
					case MotionEvent.ACTION_UP:
						layout_index.setBackgroundColor(Color
								.parseColor("#00ffffff"));
						text_index.setVisibility(View.INVISIBLE);
						break;
					}
					// Returning true keeps the following move and up events coming to this
					// listener.
					return true;
				}
			});

		}
	}
	

	/**
	 * Shows indexdata rows, one-letter rows as group titles and all longer rows as brand names.
	 */
	private class CarAdapter extends BaseAdapter {
		Context context;
		
		@SuppressLint("DefaultLocale")
		public CarAdapter(Context context) {
			this.context = context;
			// 存放tag上对应的索引
			selector = new HashMap<String, Integer>();
			for (int j = 0; j < letters.length; j++) {
				for (int i = 0; i < indexdata.length; i++) {
					// 判断显示文字是否等于索引文字
					if (indexdata[i].equals(letters[j])) {
						// 记录该字母在列表中的位置
						selector.put(letters[j], i);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return indexdata.length;
		}

		@Override
		public Object getItem(int position) {

			return indexdata[position];
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		public boolean isEnabled(int position) {
			// Disabled header rows fire no item clicks, so the click handler never cuts a
			// one-letter row at a comma.
			if (indexdata[position].length() == 1) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] copyindex = new String[indexdata.length];
			for (int i = 0; i < indexdata.length; i++) {//把获取到的数据切割或赋值到copyindex数组中
				// Display text keeps a header as it is and cuts a brand entry from index 3 up to
				// the first comma.
				if (indexdata[i].length() == 1) {
					copyindex[i] = indexdata[i];
				} else {
					// 去掉前3个字符，截取到逗号之前的品牌名
					copyindex[i] = indexdata[i].substring(3, indexdata[i].indexOf(","));
				}
			}
		    
			String item = copyindex[position];
			View view;
			if (item.length() == 1) {// 判断item的长度是否为1，如果是1则说明是用来分组的字母，否则说明是原始数据
				view = getLayoutInflater()
						.inflate(R.layout.select_car_title, null);
				TextView text_letter = (TextView) view
						.findViewById(R.id.text_letter);
				text_letter.setText(item);
			} else {
				view = getLayoutInflater().inflate(R.layout.select_car_item,
						null);
				TextView text_carname = (TextView) view
						.findViewById(R.id.text_carname);
				text_carname.setText(item);
			}
			return view;
		}
	}


	// 推送
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume to the push library; onPause reports the pause, keeping the two calls
		// paired with the activity lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	CarAdapter carAdapter;

}
