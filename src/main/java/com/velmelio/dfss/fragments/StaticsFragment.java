/*
 * Shows live driving speed, distance and a moving/idle image above a list of usage records for one
 * chosen day, which the user steps backward and forward one day at a time. A background
 * UpdateThread polls LocationService every 1.5 s and writes speed, distance and the last location
 * into fields. It then posts UPDATE_SPEEDVIEW to mHandler, which redraws the panel and state image
 * from those fields. The thread is started by the camera-connected callback, onResume or
 * onHiddenChanged, and stopped by disconnect, pause or hide through the StartUpdate flag and the
 * mUpdateThread reference. A login flag read from shared preferences decides whether the history
 * and share actions open their activities or show a login dialog.
 */
package com.velmelio.dfss.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.dfss.HistoryActivity;
import com.velmelio.dfss.LocationService;
import com.velmelio.dfss.MainActivity;
import com.velmelio.dfss.R;
import com.velmelio.dfss.ShareAppActivity;
import com.velmelio.dfss.SharePictureActivity;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.ApplicationData;
import com.velmelio.dfss.utils.OdometerLogUtil;
import com.velmelio.dfss.utils.UsageAdapter;
import com.velmelio.dfss.utils.UsageRecord;
import com.velmelio.dfss.view.CarStateView;
import com.velmelio.dfss.view.SpeedPanelView;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public class StaticsFragment extends Fragment implements OnClickListener{
	private SpeedPanelView mSpeedView = null;
	private CarStateView mDrivingStatus = null;
	private ImageView mHistory = null;
	private RelativeLayout layout_history = null;
	private ImageView mShare = null;
	private ImageView mbefore = null;
	private ImageView mafter = null;
	private TextView mTitle = null;
	private ListView mRecordList = null;
    private static final int UPDATE_SPEEDVIEW = 0;
    private int mSpeed = 0;
    private int mOdometer = 0;
	private UsageAdapter mRecordsAdapter = null;
	/**
	 * Volatile because the UpdateThread reads it on every loop pass while the main thread sets and
	 * clears it.
	 */
	private volatile boolean StartUpdate = false;
	private volatile UpdateThread mUpdateThread;
	private LocationService mLocationService = null;
	private boolean DEBUG = false;	
	private DataAdapter mAdapter = null;
	private ArrayList<String> mDataList = null;
	/**
	 * Set only when onPause actually stopped a running update, and cleared on every resume.
	 */
	private boolean isPaused = false;
	private boolean isLogin = false;
	private Location mLocation = null;
	private	OdometerLogUtil odometerLogUtil = null;
	/**
	 * mTodayDate is fixed when the view is created; mCurrentDate is the day whose records the list
	 * shows.
	 */
	private Date mTodayDate,mCurrentDate;
	private ImageView static_share_app,static_share_picture;
	/* Callback interface for camera connected & disconnected */
	private LocationService.CameraConnectionCallback mCallback = new LocationService.CameraConnectionCallback() {
		
		// Stops polling, then zeroes the speed and posts a redraw so the panel shows 0 and the
		// idle image; mOdometer keeps its last value.
		@Override
		public void onCameraDisconnected() {
			stopUpdateThread();
			mSpeed = 0;
			mHandler.sendEmptyMessage(UPDATE_SPEEDVIEW);
		}
		
		@Override
		public void onCameraConnected() {
			// When not resumed, only the flag is set and no thread exists; onResume later starts
			// one by checking the camera connection and mUpdateThread, not this flag.
			if (isResumed()){
				/* start updating speed and related data */
				startUpdateThread();
			}
			else
				StartUpdate = true;
		}
	};
	
	/**
	 * Built with no looper argument, so it uses the looper of the thread that constructs the
	 * fragment, and view updates from the worker thread are funnelled through it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String temp= null;
			switch(msg.what){
				case UPDATE_SPEEDVIEW:
					updateSpeedView(mSpeed,mOdometer);
					// Any positive speed shows the moving image; the worker thread reports 0 below
					// its low-speed cutoff.
					if(mSpeed > 0)
						updateCarStateView(R.drawable.car_yes_state,R.string.car_yes_state);
					else 
						updateCarStateView(R.drawable.car_no_state,R.string.car_no_state);		
					// Debug trace joins the raw location speed and accuracy with the rounded speed
					// and odometer, or just the latter two when no fix has been read.
					if(DEBUG){
						if(mLocation != null){
							String s1 = "orignal Speed is ";
							String s2 = mLocation.getSpeed()+"";
							String s3 = " Accuracy is ";
							String s4 = mLocation.getAccuracy()+"";
							String s5 = " speed is ";
							String s6 = mSpeed+"";
							String s7 = "  odometer is ";
							String s8 = mOdometer+"";
							temp = s1+s2+s3+s4+s5+s6+s7+s8;
							odometerLogUtil.writeOdometerToLog(temp);
						}
						else{
							String s5 = " speed is ";
							String s6 = mSpeed+"";
							String s7 = "  odometer is ";
							String s8 = mOdometer+"";
							temp = s5+s6+s7+s8;
							odometerLogUtil.writeOdometerToLog(temp);
						}
					}
					break;
			}			
		}

	}; 
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The adapter is created once here and kept; setUpListView swaps its record list instead
		// of making a new adapter.
		ArrayList<UsageRecord> records = MainActivity.getAppData().getUsageRecord(new Date(System.currentTimeMillis()));
		mRecordsAdapter = new UsageAdapter(getActivity(),records);	
		if(DEBUG){
			odometerLogUtil =  OdometerLogUtil.create();
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.layout_statics, container, false);
        mSpeedView = (SpeedPanelView)result.findViewById(R.id.speedpanel);
        mDrivingStatus = (CarStateView)result.findViewById(R.id.car_state);
        mDrivingStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
        
        mRecordList = (ListView)result.findViewById(R.id.usagelog);
        mRecordList.setAdapter(mRecordsAdapter);
        // isLogin is read here and again in setUserVisibleHint.
        SharedPreferences  share = this.getActivity().getSharedPreferences("shared_login",Activity.MODE_PRIVATE);
		isLogin = share.getBoolean("login",false);		
		layout_history = (RelativeLayout)result.findViewById(R.id.layout_history);
        layout_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin){
					Intent intent = new Intent();
					intent.setClass(getActivity(), HistoryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);	
					}else{
					AppUtils.showLoginDialog(getActivity(),"查看历史记录请先登录");
				}
			}
		});	
        
        mShare = (ImageView)result.findViewById(R.id.image_share);
        mShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLogin)
					startActivity(new Intent(getActivity(),ShareAppActivity.class));
				else AppUtils.showLoginDialog(getActivity(),"使用分享功能请先登录");
			}
		});
       
        static_share_app = (ImageView) result.findViewById(R.id.static_share_app);
        static_share_picture=(ImageView) result.findViewById(R.id.static_share_picture);
        static_share_app.setOnClickListener(this);
        static_share_picture.setOnClickListener(this);
        
        //对听事记录，日期的处理
        mTodayDate = new Date(System.currentTimeMillis());
        // Both start as the same object, so the title logic treats the first day shown as today.
        mCurrentDate = mTodayDate;
        setUpListView(mTodayDate);
        mTitle = (TextView)result.findViewById(R.id.textView1);	
        mbefore = (ImageView)result.findViewById(R.id.image_left);
		mafter = (ImageView)result.findViewById(R.id.image_right);
		mbefore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Stepping back has no lower limit; each click subtracts exactly one day of
				// milliseconds.
				mCurrentDate = getDateBefore(mCurrentDate);
				setUpListView(mCurrentDate);
				// equals compares millisecond values; since every step adds or subtracts exactly
				// 86,400,000 ms from mTodayDate, coming back to today gives an equal value.
				if(mCurrentDate.equals(mTodayDate))
					mTitle.setText("今日行程");
				else mTitle.setText(mCurrentDate.toString());
			}
		});
        mafter.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mCurrentDate = getDateAfter(mCurrentDate);
				// Stepping past today is undone: from today, one click gives tomorrow, which is
				// later, so mCurrentDate returns to mTodayDate, a toast is shown and the list is
				// not reloaded.
				if(mCurrentDate.getTime() > mTodayDate.getTime()){
					mCurrentDate = mTodayDate;
					Toast.makeText(getActivity(), "当前日期已为最新日期", Toast.LENGTH_SHORT).show(); 
				}
				else {
					setUpListView(mCurrentDate);
					if(mCurrentDate.equals(mTodayDate))
						mTitle.setText("今日行程");
					else mTitle.setText(mCurrentDate.toString());
				}	
			}      	
        });
       
        // Registered on every view creation and removed in onDestroyView, so a recreated view does
        // not leave its old callback registered.
        LocationService.addCameraCallback(mCallback);
        if(DEBUG){
        	startUpdateThread();
        }	
        return result;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.static_share_app:
			if(isLogin)
				startActivity(new Intent(getActivity(),ShareAppActivity.class));
			else AppUtils.showLoginDialog(getActivity(),"使用分享功能请先登录");
			break;
		case R.id.static_share_picture:
			if(isLogin){
				Intent intent=new Intent();
				// SharePictureActivity receives shareFlag 0 from this screen.
				intent.putExtra("shareFlag", 0);
				intent.setClass(getActivity(), SharePictureActivity.class);
				startActivity(intent);
			}else
				AppUtils.showLoginDialog(getActivity(),"使用分享功能请先登录");
			break;
		}
			
		
	}
	
	
	public void updateSpeedView(int speed,int odometer) {
		// Converts m/s to km/h with rounding: 10 m/s gives 3.6 × 10 + 0.5 = 36.5, cast to 36.
		mSpeedView.setSpeed((int) (3.6f * speed + 0.5), odometer);
	}
	
	public void updateCarStateView(int resID,int canResID){
		mDrivingStatus.setBackground(resID, canResID);
	}
	/**
	 * Besides loading the day's records, it zeroes speed and odometer and posts a redraw; a
	 * running UpdateThread overwrites both on its next pass.
	 */
	public void setUpListView(Date date){
		ArrayList<UsageRecord> records = MainActivity.getAppData().getUsageRecord(date);
		mRecordsAdapter.setRecordsList(records);
		mRecordsAdapter.notifyDataSetChanged();
		mSpeed = 0;
		mOdometer = 0;
        mHandler.sendEmptyMessage(UPDATE_SPEEDVIEW);
	}
	public class UpdateThread extends Thread {

		@Override
		public void run() {
			// The loop checks StartUpdate and that it is still the current thread on every pass,
			// so clearing the flag or starting a new thread ends it within about one 1.5 s sleep.
			// An interrupt only cuts the current sleep short and does not stop the loop.
			while(StartUpdate && mUpdateThread == this){
				mLocation = LocationService.getLatestLocation();
				if(mLocation != null){
					float speed = mLocation.getSpeed();
					//treat very low speeds as standing still
					if(speed > 1.39f)
						mSpeed = (int)(0.5f + speed);
					else
						mSpeed = 0;
					// Total distance from LocationService, with the fraction truncated.
					mOdometer = (int)LocationService.getDistance();
					mHandler.sendEmptyMessage(UPDATE_SPEEDVIEW);
				}
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Does not interrupt or join; clearing the flag and reference makes the loop exit at its next
	 * check. With no thread it does nothing, leaving StartUpdate unchanged.
	 */
	private void stopUpdateThread() {
		if (mUpdateThread != null) {
			StartUpdate = false;
			mUpdateThread = null;
		}
	}
	
	/**
	 * The reference is assigned before start so the new thread's identity check passes on its
	 * first pass, while any older thread now fails that check and exits.
	 */
	private void startUpdateThread() {
		mUpdateThread = new UpdateThread();
		StartUpdate = true;
		mUpdateThread.start();
	}
	
	public void onPause(){
		super.onPause();
		// Only acts when updating was requested, so isPaused marks pauses that interrupted live
		// updates.
		if(StartUpdate){
			stopUpdateThread();
			isPaused = true;
		}
	}

	public void onResume(){
		super.onResume();
		LocationService service = LocationService.getInstance();
		// An UpdateThread starts on resume while the camera is connected and none runs.
		// onHiddenChanged and MainActivity.onResume also call this method, so a resume can follow
		// an earlier start.
		if(service != null && service.getCameraConnected() && mUpdateThread == null){
			startUpdateThread();
		}

		isPaused = false;
	}
	
	/**
	 * May run before the fragment is attached, since ViewPager-style hosts call it outside the
	 * normal lifecycle.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The login flag is read again each time the fragment becomes visible.
			SharedPreferences  share = this.getActivity().getSharedPreferences("shared_login",Activity.MODE_PRIVATE);
			isLogin = share.getBoolean("login",false);
			 if(!isLogin)
		     AppUtils.showLoginDialog(getActivity(),"请先登录或注册");

		}
	} 
	public void onDestroyView(){
		super.onDestroyView();
		LocationService.removeCameraCallback(mCallback);
	}
	public void onDestroy(){
		super.onDestroy();
		if(DEBUG)
		odometerLogUtil.reset();
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
	}
	
	/**
	 * Hiding and showing are mapped onto the pause and resume logic, so polling stops while the
	 * fragment is hidden.
	 */
	public void onHiddenChanged(boolean hidden){
		if(hidden)
			onPause();
		else{
			onResume();
		}
		super.onHiddenChanged(hidden);
	}
	private Date getDateBefore(Date date){
		// 3600 × 1000 × 24 = 86,400,000 ms, which fits in an int.
		return new Date(date.getTime() - 3600*1000*24);
	}
	
	private Date getDateAfter(Date date){
		 return new Date(date.getTime() + 3600*1000*24);
	}
	
	/**
	 * Inserts a sample record dated the day before mCurrentDate, lasting 1,000,000 ms from now.
	 * With 1000 seconds between the times, integer division gives 23900 / 1000 = 23, which is then
	 * divided by 1000 and by 3600 as floats for the last argument.
	 */
	public void LogInsertData(){
		Time startTime = new Time(System.currentTimeMillis());
		Time endTime = new Time(System.currentTimeMillis()+1000000);
		UsageRecord usage_example = new UsageRecord(getDateBefore(mCurrentDate).toString(),startTime.toString(),endTime.toString(),23900.0f,(23900/(secondsBetweenTime(startTime,endTime)))/1000.0f/3600.0f);
		ApplicationData appData = MainActivity.getAppData();
		if(appData != null)
			appData.insertUsageRecord(usage_example);
	}
	
	public int secondsBetweenTime(Time t1,Time t2){
		// Millisecond difference divided by 1000 and truncated; 1,500 ms gives 1.
		return (int)((t2.getTime() - t1.getTime())/1000.0f);
	}
	
	/**
	 * Simple string list adapter: each row inflates mLayoutID and puts the item's text into the
	 * TextView with id mViewID.
	 */
	public class DataAdapter extends BaseAdapter{
		private ArrayList<String> mData = null;
		private Context mContext = null;
		private int mLayoutID = -1;
		private int mViewID = -1;
		
		private LayoutInflater mInflater = null;

		public DataAdapter(Context context, int resourceId,int textviewID,List<String> data){
			mContext = context;
			mLayoutID = resourceId;
			mViewID = textviewID;
			// Copies the given list, so later changes to the caller's list do not reach the
			// adapter; addItem is the way to add rows.
			mData = new ArrayList<String>(data);
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		}
	
		public void addItem(String  item){		
			mData.add(item);
			notifyDataSetChanged();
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(mLayoutID, null);
			TextView textview = (TextView)view.findViewById(mViewID);
			textview.setText(mData.get(position));
			return view;
		}
		
	}
}
