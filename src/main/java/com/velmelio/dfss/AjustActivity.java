/*
 * Plays the connected camera's live video with an AjustView overlay for manual camera adjustment.
 * onResume starts a worker thread that looks up the stream port, and mHandler starts playback on
 * the main looper a second later. Meanwhile, on the main thread, it builds the camera parameters
 * from the camcfg preferences and a fixed read-only config and hands them to the view's player.
 * Back and save both close the screen, and save first asks the overlay for its result.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.CamParamConfigUtils;
import com.velmelio.dfss.view.AjustView;
import com.velmelio.dfss.view.MyCameraView;
import com.velmelio.dfss.xcamera.XCCameraParam;
import com.velmelio.dfss.xcamera.XCCameraParamC;
import com.velmelio.dfss.xcamera.XCamReadOnlyConfig;
import com.misgood.lplayer.Player;

/**
 *     该类是实现手动调整相机View的一个控制类
 */

public class AjustActivity extends Activity {
	
	private AjustView mAjustView;
	private MyCameraView mCameraView;
	private LinearLayout mBack;
	private TextView mSave;
	private Player mPlayer;
	private XCamReadOnlyConfig xcamReadOnlyConfig;
	private XCCameraParamC cameraParam;
	private XCCameraParam mCameraParam;
	private Handler mHandler;
	private String mRtspPath;
	private String cameraPort = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_ajust);
		
		mAjustView = (AjustView)findViewById(R.id.ajustview);
		mCameraView = (MyCameraView)findViewById(R.id.cameraview);
		mBack = (LinearLayout)findViewById(R.id.adjust_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AjustActivity.this.finish();
			}
		});
		
		mSave = (TextView)findViewById(R.id.adjust_save);
		mSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAjustView.getAjustResult();
				
				AjustActivity.this.finish();
			}
		});
		
		// Unlike AdjustCameraActivity there is no null check, and this class never clears
		// mCameraView.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				mCameraView.setRTSPPathAndPlay(mRtspPath);
			}
		};
		// MyCameraView calls this listener without a null check once the video prepares.
		mCameraView.setOnConnectFailedListener(new MyCameraView.OnConnectFailedListener() {
			@Override
			public void onConnectFailed() {
				// A failed connection only tears down the view, since this screen shows no wait
				// dialog.
				mCameraView.destroy();
			}

			@Override
			public void onVideoPrepare() {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		new CamParamConfigUtils();
		// The port is looked up each time the screen resumes, on a worker thread so the screen does
		// not wait for the camera. Playback starts one second after the lookup returns, on the main
		// looper, so after the surface and player settings below are applied.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRtspPath = getCameraPort();
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}).start();
		
		
		
		// Missing entries default to 0 for floats, "0" for the ids and "1.0.0" for the version, so
		// a fresh install still yields a parameter set.
		SharedPreferences sp = getSharedPreferences("camcfg", MODE_PRIVATE);
		float positionX = sp.getFloat("positionX", 0.0f);
		float positionY = sp.getFloat("positionY",0.0f);
		float positionZ = sp.getFloat("positionZ", 0.0f);
		String braid =  sp.getString("brandID", "0");
		String serid =  sp.getString("seriesID", "0");
		String modid =  sp.getString("modelID", "0");
		float tilt = sp.getFloat("tilt",0.0f);
		float roll = sp.getFloat("roll", 0.0f);
		float pan = sp.getFloat("pan", 0.0f);
		float vehicleWidth = sp.getFloat("vehicleWidth",0.0f);
		String version = sp.getString("versionNum","1.0.0");
		
        cameraParam = new XCCameraParamC(positionX, positionY, positionZ, tilt, roll, pan, 
                vehicleWidth, version, braid, serid, modid);
        
        // The read-only config is built here from fixed values instead of coming from
        // CamParamConfigUtils, and it is rebuilt on each resume.
        xcamReadOnlyConfig = new XCamReadOnlyConfig(3.0, 3.0, 320, 240, 0, 0, 640, 480, 2.7, 0);
        
		if (xcamReadOnlyConfig != null & cameraParam != null) {
			mCameraParam = XCCameraParam.buildInstance(cameraParam, xcamReadOnlyConfig);
		}
		
		// The surface is prepared and the player configured on the main thread before the playback
		// message can arrive, because that message waits for the port lookup plus one second.
		mCameraView.setSurfaceHolder();
		
		mPlayer = mCameraView.getPlayer();
		// The player receives the combined parameters and the vehicle width taken from the same
		// stored settings.
		if (mCameraParam != null) {
			mPlayer.IFFFhPjRpXGUJQtE(mCameraParam);
			mPlayer.pViKtyRLEZMhPTqz(cameraParam.getVehicleWidth());
		}
			
	}
	private void setCameraConfig() {
		SharedPreferences sp = getSharedPreferences("camcfg", MODE_PRIVATE);
		float positionX = sp.getFloat("positionX", 0.0f);
		float positionY = sp.getFloat("positionY",0.0f);
		float positionZ = sp.getFloat("positionZ", 0.0f);
		String braid =  sp.getString("brandID", "0");
		String serid =  sp.getString("seriesID", "0");
		String modid =  sp.getString("modelID", "0");
		float tilt = sp.getFloat("tilt",0.0f);
		float roll = sp.getFloat("roll", 0.0f);
		float pan = sp.getFloat("pan", 0.0f);
		float vehicleWidth = sp.getFloat("vehicleWidth",0.0f);
		String version = sp.getString("versionNum","1.0.0");
		

		XCCameraParamC camerac = new XCCameraParamC(positionX, positionY, positionZ, tilt, roll, pan, 
              vehicleWidth, version, braid, serid, modid);
      
      XCamReadOnlyConfig xcamReadOnlyConfig = new XCamReadOnlyConfig(0.000006, 0.000006, 320, 240, 0, 0, 640, 480, 0.0075, 0);
      
		if (xcamReadOnlyConfig != null) {
			XCCameraParam para = XCCameraParam.buildInstance(camerac, xcamReadOnlyConfig);
			mPlayer = mCameraView.getPlayer();
			mPlayer.IFFFhPjRpXGUJQtE(para);
			mPlayer.pViKtyRLEZMhPTqz(camerac.getVehicleWidth());
		}
	}

	/**
	 * Starts a second thread for the port lookup and joins it, so the caller blocks until
	 * cameraPort is set, which is why onResume calls it from its own worker thread. A null port
	 * appears as the text null in the returned address.
	 */
	public String getCameraPort() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				cameraPort = CameraConnection.getLiveRtspPort();
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return "rtsp://" + CameraConnection.CameraServerURL.IP + ":" + cameraPort + "/LIVE_VGA";
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 在onResume方法和onPause方法中分别加入
		JPushInterface.onPause(this);
	}
}
