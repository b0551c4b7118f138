/*
 * Test screen for LocationService: one button starts or stops distance calculation, and another
 * appends the current distance and latest location to a list. The views, adapter and Handler are
 * static, so the static addLocationDataToView can post rows while the screen exists, and CREATED
 * gates that between onCreate and onDestroy. Rows go through mHandler: message 2 appends to the
 * adapter, and any other what value sets the status text.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {

	private static TextView mStatusView = null;
	private static ListView mListView = null;
	/**
	 * Set at the end of onCreate and cleared in onDestroy; addLocationDataToView drops data while
	 * it is false, since the static views may not be set yet.
	 */
	private static boolean CREATED = false;

	private static List<String> mDataList = null;
	private static DataAdapter mAdapter = null;

	/**
	 * Message 2 appends msg.obj as a new row; every other what value replaces the status text with
	 * msg.obj.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Log.d("TestActivity", "update listview");
				mAdapter.addItem((String) msg.obj);
				mListView.invalidate();
			} else {
				mStatusView.setText((String) msg.obj);
			}
		}
	};

	private Button mStartService = null;
	private Button mGetDistance = null;
	/**
	 * Tracks whether this screen started distance calculation; the button starts it when the value
	 * is false, stops it when true, then flips it.
	 */
	private boolean StartWork = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test);

		mStatusView = (TextView) findViewById(R.id.serviceStatus);
		mStartService = (Button) findViewById(R.id.startService);
		mGetDistance = (Button) findViewById(R.id.getDistance);

		// start location service
		if (LocationService.getInstance() == null) {
			// The service is started only when getInstance returns null, and the button handlers
			// below call getInstance without checking it, so they depend on the service having set
			// its instance before they are pressed.
			Log.d("TestActivity", "start location Service");
			Intent intent = new Intent(getApplicationContext(),
					LocationService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startService(intent);
		}

		mStartService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!StartWork) {
					LocationService.getInstance().startCalculateDistance();
				} else {
					LocationService.getInstance().stopCalculateDistance();
				}

				StartWork = !StartWork;
			}
		});

		mGetDistance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The distance and location text is added to the list.
				String string = String.valueOf(LocationService.getDistance());
				Location location = LocationService.getLatestLocation();
				// Without a location only the distance is shown; with one, latitude and longitude
				// follow, each separated by a space.
				if (location != null) {
					string += " "
							+ String.valueOf(location.getLatitude())
							+ " "
							+ String.valueOf(location.getLongitude());
				}

				Message message = new Message();
				message.what = 2;
				message.obj = string;

				mHandler.sendMessage(message);
			}
		});

		// set list view
		mDataList = new ArrayList<String>();
		// The adapter copies this list, so later rows go only into the adapter's own list and
		// never into mDataList.
		mDataList.add("this is the list of data");

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new DataAdapter(this, R.layout.layout_listitem,
				R.id.listitem, mDataList);
		mListView.setAdapter(mAdapter);

		CREATED = true;
	}

	/**
	 * Returns at once until onCreate has run; otherwise adds the fix to the list.
	 */
	public static void addLocationDataToView(double longitude,
			double latitude, double speed, float accuracy) {

		if (!CREATED) {
			return;
		}

		Log.d("TextActivity",
				"add location Long: " + String.valueOf(longitude)
						+ " Latit:" + String.valueOf(latitude) + " Speed: "
						+ String.valueOf(speed) + " Accuracy: " + accuracy);

		String string = "Long: " + String.valueOf(longitude) + " Latit:"
				+ String.valueOf(latitude) + " Speed: " + String.valueOf(speed);
		// obtainMessage(2, string) takes the same list-append path as the distance button.
		mHandler.sendMessage(mHandler.obtainMessage(2, string));
	}

	public static void addDistanceToView(float distance) {

		Log.d("TestActivity", "add distance " + distance);

		String string;

		// Distances under 1000 are shown in metres; larger ones are divided by 1000, e.g. 2500
		// becomes "Distance: 2.5 km".
		if (distance < 1000) {
			string = "Distance: " + distance + " m";

		} else {
			distance = distance / 1000;
			string = "Distance: " + distance + " km";
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CREATED = false;
	}

	public class DataAdapter extends BaseAdapter {

		private ArrayList<String> mData = null;
		private Context mContext = null;
		private int mLayoutID = -1;
		private int mViewID = -1;
		private LayoutInflater mInflater = null;

		public DataAdapter(Context context, int resourceId, int textViewId,
				List<String> data) {
			this.mContext = context;
			this.mLayoutID = resourceId;
			this.mViewID = textViewId;

			// Copying the data means later changes to the caller's list do not reach the adapter.
			this.mData = new ArrayList<String>(data);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(String data) {
			this.mData.add(data);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemview;
			// Inflates a fresh row on every call and ignores convertView, so no row view is
			// reused.
			itemview = mInflater.inflate(mLayoutID, null);
			TextView textitem = (TextView) itemview.findViewById(mViewID);
			textitem.setText(mData.get(position));

			return itemview;
		}
	}

}
