/*
 * Shows the car series of one brand and opens the model list for the series the user taps.
 * onCreate reads the brand id and name from the intent and the user id from shared preferences,
 * then fetches the series on a background thread through ServerConnection.GetSeries. It parses the
 * JSON data array into list behind a placeholder first entry. A what=1 message then lets handler
 * build SeriesAdapter, whose row 0 is a disabled header showing the brand name. JSON errors hide
 * the progress bar and show a network toast on the UI thread.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeclectSeriesActivity extends Activity {

	private LinearLayout select_series_back;
	/**
	 * Brand id from the intent, used for the request and passed on to the model screen.
	 */
	private String braId;
	private String carname;
	private ProgressBar progress_series;
	
	/**
	 * Row data: index 0 is a blank placeholder for the header row, so list positions equal
	 * ListView positions.
	 */
	private ArrayList<HashMap<String, String>> list;
	SeriesAdapter seriesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seclect_series);
		select_series_back=(LinearLayout) findViewById(R.id.select_series_back);
		select_series_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progress_series=(ProgressBar) findViewById(R.id.progress_series);
	
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					// Marks row 0 as the header and every later row as a series; the placeholder
					// makes the array length at least one.
					int[] type = new int[list.size()];
					type[0] = 0;
					for (int i = 1; i < list.size(); i++) {
						type[i] = 1;
					}
					ListView list_series=(ListView) findViewById(R.id.list_series);
					seriesAdapter = new SeriesAdapter(SeclectSeriesActivity.this, type);
					list_series.setAdapter(seriesAdapter);
					progress_series.setVisibility(View.GONE);
					
					list_series.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent=new Intent();
							// position counts the header, so it indexes list directly; row 0 is
							// disabled and never arrives here.
							intent.putExtra("serid", list.get(position).get("serId"));
							intent.putExtra("braid", braId);
							intent.setClass(SeclectSeriesActivity.this, SelectModelActivity.class);
							startActivity(intent);
						}
					});
				}
			}
		};
		
		Intent intent=getIntent();
		braId = intent.getStringExtra("braId");
		carname = intent.getStringExtra("carname");
		SharedPreferences shared_login=getSharedPreferences("shared_login", MODE_PRIVATE);
		// Falls back to an empty string when no user id has been stored.
		final String userid=shared_login.getString("userid", "");

		list = new ArrayList<HashMap<String, String>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = ServerConnection.GetSeries(userid, braId);
				try {
					JSONObject json = new JSONObject(result);
					JSONArray jsonArray = json.getJSONArray("data");

					// A fresh list is built and filled completely before what=1 is sent.
					list = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("serId", " ");
					map.put("serName", " ");
					map.put("serInitials", " ");
					list.add(map);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.opt(i);
						HashMap<String, String> map1 = new HashMap<String, String>();
						// A missing key throws JSONException and aborts the whole parse, so no
						// partial list is shown.
						map1.put("serId", jo.getString("serId"));
						map1.put("serName", jo.getString("serName"));
						map1.put("serInitials", jo.getString("serInitials"));
						list.add(map1);
					}
					
					Message message=new Message();
					message.what=1;
					handler.sendMessage(message);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// The error path runs on the worker thread, so view and toast changes are
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress_series.setVisibility(View.GONE);
							Toast.makeText(SeclectSeriesActivity.this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	};
	
	private class SeriesAdapter extends BaseAdapter {
		Context context;
		int[] type;

		public SeriesAdapter(Context context, int[] type) {
			this.context = context;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Keeps the brand header row from being clicked or selected.
			if (position == 0) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A new view is inflated on every call, so convertView is not reused between header
			// and series rows.
			if (type[position] == 0) {
				view = getLayoutInflater().inflate(R.layout.select_car_title, null);
				TextView text_letter = (TextView) view.findViewById(R.id.text_letter);
				text_letter.setText(carname);
			} else {
				view = getLayoutInflater().inflate(R.layout.select_car_item, null);
				String car_series = list.get(position).get("serName");
				TextView text_carname = (TextView) view.findViewById(R.id.text_carname);
				text_carname.setText(car_series);
			}
			return view;
		}
	}
}
