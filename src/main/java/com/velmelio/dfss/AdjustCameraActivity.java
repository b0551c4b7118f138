/*
 * Plays the connected camera's live video under an AjustView overlay so the user can realign the
 * camera, then stores the new pan and tilt in the camcfg preferences. onResume shows a wait
 * dialog, prepares the surface, configures the player from the stored camera settings and looks up
 * the stream port on a worker thread. mHandler then starts playback on the main looper one second
 * later. The handler and the connect listener both dismiss the dialog. Save converts the overlay
 * result through the player only when video is playing and the player was configured.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 *     该类是实现调整摄像机角度View的一个控制类
 */

public class AdjustCameraActivity extends Activity implements View.OnClickListener ,SurfaceHolder.Callback{
	private LinearLayout camera_adjust_back;
	private LinearLayout layout_adjust_save;
	private MyCameraView adjust_cameraview;
	private AjustView ajust_camera_view;
	private ImageView img_adjust_gesture;
	private Player mPlayer;
	private String cameraPort = null;
	private String mRtspPath;
	private AlertDialog videoDialog;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_adjust_camera);
		init();
		// It is bound to the main looper because the message comes from the worker thread in
		// onResume. The null check skips playback when back or save has already destroyed and
		// cleared the view before the delayed message arrives.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (adjust_cameraview != null) {
					adjust_cameraview.setRTSPPathAndPlay(mRtspPath);
					videoDialog.dismiss();
				}
			}
		};

		// On failure the view is torn down and the wait dialog closed. onVideoPrepare only closes
		// the dialog, when the view reports the video prepared.
		adjust_cameraview.setOnConnectFailedListener(new MyCameraView.OnConnectFailedListener() {
			@Override
			 public void onConnectFailed() {
				adjust_cameraview.destroy();
				videoDialog.dismiss();
			}

			@Override
			public void onVideoPrepare() {
				videoDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the camera parameters from camcfg, using 0 for missing floats, "0" for missing ids
	 * and "1.0.0" for the version, and combines them with the read-only config from
	 * CamParamConfigUtils. If that config is null, mPlayer is not assigned here, and that sends
	 * save down its no-save path.
	 */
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
		CamParamConfigUtils cpc = new CamParamConfigUtils();
        XCCameraParamC camerac = new XCCameraParamC(positionX, positionY, positionZ, tilt, roll, pan, 
                vehicleWidth, version, braid, serid, modid);
        
        XCamReadOnlyConfig xcamReadOnlyConfig = cpc.getXCamReadOnlyConfig();
		if (xcamReadOnlyConfig != null) {
			XCCameraParam para = XCCameraParam.buildInstance(camerac, xcamReadOnlyConfig);
			mPlayer = adjust_cameraview.getPlayer();
			mPlayer.IFFFhPjRpXGUJQtE(para);
		    mPlayer.pViKtyRLEZMhPTqz(camerac.getVehicleWidth());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean cameraConnect = LocationService.getInstance().getCameraConnected();
        if (cameraConnect) {
        	adjust_cameraview.setBackgroundResource(0);	// 去掉视频没有连接的背景
        	// The order matters here. The surface is prepared and the config applied before the
        	// delayed message, and playback only starts a second later on the handler. The port is
        	// looked up on a worker thread, which sends that message once it has the port.
        	showVideoDialog(this, "视频连接中...");
			adjust_cameraview.setSurfaceHolder();
			setCameraConfig();
			new Thread(new Runnable() {
				@Override
				public void run() {
					mRtspPath = getCameraPort();
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}).start();
        } else {
        	// Without a camera no dialog is shown and no playback is scheduled, so the handler
        	// does not run for this resume.
        	adjust_cameraview.setBackgroundResource(R.drawable.video_no_connect);
        	Toast.makeText(this, "请检查设备连接", Toast.LENGTH_LONG).show();
        }
		// 在onResume方法和onPause方法中分别加入
		JPushInterface.onResume(this);
        
 
	}

	private void init(){
		camera_adjust_back=(LinearLayout)findViewById(R.id.camera_adjust_back);
		layout_adjust_save=(LinearLayout)findViewById(R.id.layout_adjust_save);
		adjust_cameraview=(MyCameraView)findViewById(R.id.adjust_cameraview);
		ajust_camera_view=(AjustView)findViewById(R.id.ajust_camera_view);
		img_adjust_gesture=(ImageView)findViewById(R.id.img_adjust_gesture);
		camera_adjust_back.setOnClickListener(this);
		layout_adjust_save.setOnClickListener(this);
		img_adjust_gesture.setOnClickListener(this);
	}

	/**
	 * This blocks the caller until the port lookup thread finishes, so onResume calls it on a
	 * worker thread. If the lookup returns null, the text "null" ends up in the address.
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
		// The address joins the IP from CameraServerURL, the looked-up port and the LIVE_VGA
		// stream path.
		return "rtsp://" + CameraConnection.CameraServerURL.IP + ":" + cameraPort + "/LIVE_VGA";
	}
	  public void showVideoDialog(Context context, String remindMessage) {
			// Each call makes a new dialog and replaces videoDialog, so the handler and the
			// connect listener dismiss whichever dialog was made last.
			videoDialog = new AlertDialog.Builder(context).create();
			videoDialog.setCanceledOnTouchOutside(false);
			videoDialog.show();
			Window window = videoDialog.getWindow();
			// The custom layout is applied after show(), once the dialog window exists, and its
			// text view then receives the message.
			window.setContentView(R.layout.wait_dialog);
			TextView text_msg = (TextView) window.findViewById(R.id.text_remindMessage);
			text_msg.setText(remindMessage);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.camera_adjust_back:
				// Destroying and clearing the view here turns the pending playback message into a
				// no-op.
				adjust_cameraview.destroy();
				adjust_cameraview = null;
				this.finish();
				break;
			case R.id.layout_adjust_save:
				// The save only happens while the video is playing and setCameraConfig has
				// configured the player, because the conversion uses that player. Otherwise the
				// view is destroyed and the screen closes without saving.
				if (adjust_cameraview.isplaying() && mPlayer != null) {
					float[] valueXY=ajust_camera_view.getAjustResult();
					// Worked example: if the player maps the overlay values to {5.0, 2.0}, pan is
					// stored as 5.0 and tilt as -2.0, because tilt is saved with its sign flipped.
					// Each value is committed separately, and isAdjustSave marks that a manual
					// adjustment was saved.
					float[] resultXY	=mPlayer.sCxyyJNvGmJppSXN(valueXY[0], valueXY[1]);
					SharedPreferences sp=getSharedPreferences("camcfg",MODE_PRIVATE);
					//使用lpleyer库获取调整角度后的相机角度
					sp.edit().putBoolean("isAdjustSave", true).commit();
					sp.edit().putFloat("pan",resultXY[0]).commit();
					sp.edit().putFloat("tilt", -resultXY[1]).commit();

					AdjustCameraActivity.this.finish();
					break;
				} else {
					adjust_cameraview.destroy();
					adjust_cameraview = null;
					AdjustCameraActivity.this.finish();
					break;
				}

			case R.id.img_adjust_gesture:
				img_adjust_gesture.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
