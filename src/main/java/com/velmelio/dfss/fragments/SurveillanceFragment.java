/*
 * Shows the camera's live video stream and, when camera parameters are available, hands them to
 * the player before playback starts. onResume and onHiddenChanged read the connection state from
 * LocationService, show a waiting dialog, load the camera and read-only configuration through
 * CamParamConfigUtils, and post one of two delayed messages to cameraHandler. The handler reads
 * the device ID prefix, sizes the views to 4:3 for "00" or 16:9 for "10", builds the RTSP URL and
 * starts playback; only the parameter path calls doAuth. The adjust panel turns the user's
 * adjustment into pan and tilt, writes the configuration to external storage and uploads it on a
 * worker thread. Connection changes arrive through a callback registered in onCreateView and
 * removed in onDestroy.
 */
package com.velmelio.dfss.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.dfss.LocationService;
import com.velmelio.dfss.R;
import com.velmelio.dfss.SelectWifiActivity;
import com.velmelio.dfss.VideoHistoryActivity;
import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.CamParamConfigUtils;
import com.velmelio.dfss.utils.FTPUtils;
import com.velmelio.dfss.view.AjustView;
import com.velmelio.dfss.view.CarDistanceView;
import com.velmelio.dfss.view.InfoView;
import com.velmelio.dfss.view.MyCameraView;
import com.velmelio.dfss.xcamera.XCCameraParam;
import com.velmelio.dfss.xcamera.XCCameraParamC;
import com.velmelio.dfss.xcamera.XCamAlgoResult;
import com.velmelio.dfss.xcamera.XCamReadOnlyConfig;
import com.misgood.lplayer.Player;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;

/**
 * @description 车道监控
 */
public class SurveillanceFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {
    static{System.loadLibrary("AuthTest");}
    /**
     * Owns the player and renders the stream; nearly every handler and lifecycle method goes
     * through it.
     */
    private MyCameraView mCameraView;
    private Surface mSurface = null;
    private TextView mRealtime;
    private LinearLayout mRealtimeLayout;
    private FrameLayout jiankong_view;
    private LinearLayout jk_noconnect;
    private ImageView mAdjustButton;
    private ImageView mHistoryView;
    private ImageView mLeftLane;
    private ImageView mRightLane;
    private ImageView mCarState;
    private CarDistanceView mDistance;
    private TextView mStatusView;
    private LinearLayout adjustSave_layout;
    private ImageView addWifi;
    private boolean mShowSurveilance = true;
    /**
     * Last known connection state, written by mCallback and re-read from LocationService in
     * onResume and onHiddenChanged.
     */
    private boolean cameraconnect = false;
    private boolean isLogin = false;
    /**
     * Message codes posted by onResume and onHiddenChanged and dispatched in
     * cameraHandler.handleMessage.
     */
    private static final int UPDATE_CAMERAVIEW = 0;
    private static final int UPDATE_SURVEILLANCEVIEW = 1;
    private String TAG = "SurveillanceFragment";
    // 远程视频播放路径
    private String mRtspPath;
    private LinearLayout mAdjustLayout = null;
    private LinearLayout mAdjustBack = null;
    private TextView mAdjustSave = null;
    private ImageView image_gesture = null;
    private AjustView mAdjustView = null;
    private XCamAlgoResult mResult = null;
    private int mSpeed = 0;
    private float mTime = 0.0F;
    private Timer playTimer;
    private TimerTask isplayTask;
    /**
     * Starts true, set true in onPause and false in onResume.
     */
    private boolean isPaused = true;
    /**
     * Combined parameter object built from cameraParam and xcamReadOnlyConfig; the handler passes
     * it to the player only when it is non-null.
     */
    private XCCameraParam mCameraParam = null;
    private InfoView mInfoView = null;
    /**
     * Assigned in onCreateView and read by the handler for the screen width, so no message may be
     * handled before the view is created.
     */
    private WindowManager mWindowManager = null;
    /**
     * Mirrors connection changes into cameraconnect and the camera view; added to LocationService
     * in onCreateView and removed in onDestroy.
     */
    private LocationService.CameraConnectionCallback mCallback = new LocationService.CameraConnectionCallback() {

        @Override
        public void onCameraDisconnected() {
            cameraconnect = false;
            mCameraView.setCameraConnected(false);
        }

        @Override
        public void onCameraConnected() {
            cameraconnect = true;
            mCameraView.setCameraConnected(true);
        }
    };
    /**
     * 消息机制，用于管理视频的载入，显示等操作
     */
    private Handler cameraHandler = new Handler() {
        private final String rtspLivePath = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Views are sized from the screen width alone, with height following the stream's
            // aspect ratio: a width of 1080 gives 810 at 0.75 (4:3) or 607 at 0.5625 (16:9, 607.5
            // truncated by the int cast).
            int windowWidth = mWindowManager.getDefaultDisplay().getWidth();
            // getDeviceID blocks this thread until its worker returns; the two-character prefix
            // chooses the layout and stream URL, and any other prefix starts no stream.
            String deviceIdPrefix = getDeviceID();
            if (msg.what == UPDATE_CAMERAVIEW) {
                // Does nothing when a stream is already playing, so a repeated message cannot
                // restart playback.
                if (!mCameraView.isplaying()) {
                    if (deviceIdPrefix.equals("00")) {
                        mCameraView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth,(int) (windowWidth * 0.75)));
                        mRtspPath = getCameraPort(0);
                        Log.d(TAG, "视频播放地址01："+ mRtspPath);
                        try {
                            // Gives the info view the stream's native size from the read-only
                            // config; a failure is only logged and the layout steps below still
                            // run.
                            mInfoView.setVideoSize((int) xcamReadOnlyConfig.getRtsp_video_width(),
                                    (int) xcamReadOnlyConfig.getRtsp_video_height());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            mInfoView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth,(int) (windowWidth * 0.75)));
                            mInfoView.setViewSize(windowWidth, (int) (windowWidth * 0.75));
                        mAdjustView.setLayoutParams(new  FrameLayout.LayoutParams(windowWidth,(int) (windowWidth * 0.75)));
                            // The info view is attached before setSurfaceHolder, and mPlayer is
                            // re-read right after it so later calls use the player the view holds
                            // at that point.
                            mCameraView.setInfoView(mInfoView);
                            mCameraView.setSurfaceHolder();
                            mPlayer = mCameraView.getPlayer();
                            // Parameters and vehicle width reach the player only when mCameraParam
                            // was built.
                            if (mCameraParam != null) {
                                mPlayer.IFFFhPjRpXGUJQtE(mCameraParam);
                                // 设置车宽
                                mPlayer.pViKtyRLEZMhPTqz(cameraParam.getVehicleWidth());
                            }
                            // doAuth runs before setRTSPPathAndPlay, so the player already has the
                            // authentication response when the stream starts.
                            doAuth();
                        mCameraView.setRTSPPathAndPlay(mRtspPath);
                        // Closes the waiting dialog that onResume or onHiddenChanged opened before
                        // posting this message.
                        videoDialog.dismiss();
                    } else if (deviceIdPrefix.equals("10")) {
                        // Devices with prefix "10" play the /stream1.live URL at 16:9 with no info
                        // overlay, but still get parameters and authentication as above.
                        mCameraView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth,(int) (windowWidth * 0.5625)));
                            mAdjustView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth,(int) (windowWidth * 0.5625)));
                            mCameraView.setInfoView(null);
                            ambaVideoPath = getCameraPort(1);
                            Log.d(TAG, "视频播放地址02："+ ambaVideoPath);
                            mCameraView.setSurfaceHolder();
                            mPlayer = mCameraView.getPlayer();
                            if (mCameraParam != null) {
                                mPlayer.IFFFhPjRpXGUJQtE(mCameraParam);
                                mPlayer.pViKtyRLEZMhPTqz(cameraParam.getVehicleWidth());// 设置车宽
                            }
                            doAuth();
                            mCameraView.setRTSPPathAndPlay(ambaVideoPath);
                            videoDialog.dismiss();
                        }
                        // The GPS reminder appears only when the "gps_remind" preference (default
                        // true) is set, the camera is connected and GPS is off; it runs for every
                        // device prefix.
                        boolean gps_remind = getActivity().getSharedPreferences("shared_login",Context.MODE_PRIVATE).getBoolean(
                                        "gps_remind", true);
                        if ((gps_remind)
                                && LocationService.getInstance().getCameraConnected()
                               && !AppUtils.getGPSState(getActivity()))
                                AppUtils.showGPSDialog(getActivity(), "车道偏离预警需打开GPS");

                }
            } else if (msg.what == UPDATE_SURVEILLANCEVIEW) {
                // Video-only path: the info view is detached, no parameters are passed and doAuth
                // is not called.
                if (!mCameraView.isplaying()) {
                    mCameraView.setInfoView(null);
                    mCameraView.setSurfaceHolder();
                    if (deviceIdPrefix.equals("00")) {
                        mCameraView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth,(int) (windowWidth * 0.75)));
                        mAdjustView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth,(int) (windowWidth * 0.75)));
                        mRtspPath = getCameraPort(0);
                        Log.d(TAG, "视频播放地址11："+ mRtspPath);
                        mCameraView.setRTSPPathAndPlay(mRtspPath);
                    } else if (deviceIdPrefix.equals("10")){
                        mCameraView.setLayoutParams(new FrameLayout.LayoutParams(
                                windowWidth,(int) (windowWidth * 0.5625)));
                        mAdjustView.setLayoutParams(new FrameLayout.LayoutParams(
                                windowWidth,(int) (windowWidth * 0.5625)));
                        ambaVideoPath = getCameraPort(1);
                        Log.d(TAG, "视频播放地址12："+ ambaVideoPath);
                        mCameraView.setRTSPPathAndPlay(ambaVideoPath);
                    }
                    // The dialog is dismissed and the configuration prompt shown whatever the
                    // prefix was, even when no stream was started.
                    videoDialog.dismiss();
                    AppUtils.showConfigDialog(getActivity(), "请先完善设备配置");
                }
            }
        }
    };
    /**
     * Whether the gesture hint is shown when the adjust panel opens; read from the "gesture"
     * preference, default true.
     */
    private boolean gesture;
    CamParamConfigUtils camUtils = null;
    /**
     * Loaded once and then kept, while cameraParam is reloaded on every resume and only when null
     * in onHiddenChanged.
     */
    private XCamReadOnlyConfig xcamReadOnlyConfig = null;
    private XCCameraParamC cameraParam = null;
    private SurfaceHolder surfaceHolder = null;// vlc(播放器)
    private static LibVLC mLibVLC = null;// vlc(播放器)
    private Player mPlayer = null;// mgp(播放器)
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mSarNum = 0;
    private int mSarDen = 0;
    private String ambaVideoPath;
    /**
     * deviceID and cameraPort are written by worker threads and read by the caller only after
     * join.
     */
    private String deviceID;
    private String cameraPort;
    /**
     * Replaced on each showVideoDialog call; dismissed by the handler and by the connection
     * listener.
     */
    AlertDialog videoDialog;
    private String authResult;
    /**
     * The "shared_login" preferences file, holding the login, gesture and isVisible2 flags.
     */
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_surveilance, container,false);
        // Fetched here, before any lifecycle method can post to cameraHandler.
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        camUtils = new CamParamConfigUtils();
        mCameraView = (MyCameraView) view.findViewById(R.id.cameraview);
        mInfoView = (InfoView) view.findViewById(R.id.infoview);
        // The info view is attached at creation; the video-only and "10" paths detach it later.
        mCameraView.setInfoView(mInfoView);
        mRealtime = (TextView) view.findViewById(R.id.realtime);
        mRealtimeLayout = (LinearLayout) view.findViewById(R.id.realtimelayout);
        jiankong_view = (FrameLayout) view.findViewById(R.id.jiankong_view);
        jk_noconnect = (LinearLayout) view.findViewById(R.id.jk_noconnect);
        preferences=getActivity().getSharedPreferences(
				"shared_login", Context.MODE_PRIVATE);
        isLogin=preferences.getBoolean("login", false);
        gesture = preferences.getBoolean("gesture",
				true);
        mAdjustLayout = (LinearLayout) view.findViewById(R.id.adjustlayout);
        mAdjustBack = (LinearLayout) view.findViewById(R.id.adjust_back);
        mAdjustSave = (TextView) view.findViewById(R.id.adjust_save);
        adjustSave_layout = (LinearLayout) view.findViewById(R.id.adjustSave_layout);
        image_gesture = (ImageView) view.findViewById(R.id.image_gesture);
        mAdjustView = (AjustView) view.findViewById(R.id.ajustview);
        // Back closes the panel and re-enables the Wi-Fi button that opening the panel disabled.
        mAdjustBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAdjustLayout.setVisibility(View.GONE);
                addWifi.setEnabled(true);
            }
        });
        // Saving needs a connected camera and loaded parameters; a missing cameraParam closes the
        // panel and prompts for configuration instead.
        adjustSave_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (LocationService.getInstance().getCameraConnected()) {
                    if (cameraParam == null) {
                        mAdjustLayout.setVisibility(View.GONE);
                        addWifi.setEnabled(true);
                        AppUtils.showConfigDialog(getActivity(), "请先完善设备配置");
                    } else {
                        // The two adjustment values go through sCxyyJNvGmJppSXN, and its two
                        // results are stored as pan and as the negated tilt.
                        float[] array = mAdjustView.getAjustResult();
                        if (mPlayer == null) {
                            // Fetches the player lazily when the view has not supplied one yet.
                            mPlayer = mCameraView.getPlayer();
                        }
                        float[] result = mPlayer.sCxyyJNvGmJppSXN(array[0], array[1]);
                        if (null != cameraParam) {
                            cameraParam.setPan(result[0]);
                            cameraParam.setTilt(-result[1]);
                         // 将摄像机参数写入sd卡
                            FTPUtils.saveJsonTosdCard(cameraParam);
                            // 获取MD5值
                            final String md5 = FTPUtils.getFileMD5(new File(Environment.getExternalStorageDirectory() + "/"
                                    + "camcfg.json"));
                            // Upload and saveFile run on a worker so the UI thread does not wait;
                            // saveFile runs only after ftpUpload returns, in the same thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    FTPUtils.ftpUpload(CameraConnection.CameraServerURL.IP, "21", "root", "", Environment.getExternalStorageDirectory()
                                            .toString(), "/camcfg.json");
                                    CameraConnection.saveFile("camcfg.json", md5);
                                }
                            }).start();
                        }
                    }
                }
                // The panel closes and the Wi-Fi button is re-enabled in every case, including a
                // disconnected camera, where nothing is saved.
                mAdjustLayout.setVisibility(View.GONE);
                addWifi.setEnabled(true);
            }
        });
        image_gesture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit() writes the flag at once, so the hint stays hidden on every later
                // opening of the panel.
                preferences.edit().putBoolean("gesture", false).commit();
                image_gesture.setVisibility(View.GONE);
            }
        });
        initVLCComponent();
        mAdjustButton = (ImageView) view.findViewById(R.id.camera_adjust);
        mAdjustButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the panel disables the Wi-Fi button until back or save, and re-reads the
                // gesture preference each time to decide on the hint.
                mAdjustLayout.setVisibility(View.VISIBLE);
                addWifi.setEnabled(false);
                gesture = preferences.getBoolean("gesture", true);
                if (gesture){
                    image_gesture.setVisibility(View.VISIBLE);
                }else{
                    image_gesture.setVisibility(View.GONE);
                }
            }
        });
        mHistoryView = (ImageView) view.findViewById(R.id.history_record);
        mHistoryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),VideoHistoryActivity.class));
            }
        });
        mLeftLane = (ImageView) view.findViewById(R.id.image_carlane_left);
        mRightLane = (ImageView) view.findViewById(R.id.image_carlane_right);
        mCarState = (ImageView) view.findViewById(R.id.image_carstate);
        mDistance = (CarDistanceView) view.findViewById(R.id.car_distance);
        mStatusView = (TextView) view.findViewById(R.id.statusview);
        addWifi = (ImageView) view.findViewById(R.id.add_wifi);
        addWifi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SelectWifiActivity.class));
            }
        });
        // 视频连接断开时显示未连接背景
        mCameraView.setOnConnectFailedListener(new MyCameraView.OnConnectFailedListener() {
            @Override
            public void onConnectFailed() {
                // The listener may be called off the UI thread, and dialog and view changes must
                // run on it.
                getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                videoDialog.dismiss();
                                // The view is destroyed first, then given the no-connect
                                // background in place of the video.
                                mCameraView.destroy();
                                mCameraView.setBackgroundResource(R.drawable.video_no_connect);
                                Toast.makeText(getActivity(), "实时视频断开", Toast.LENGTH_LONG).show();
                            }
                        });
            }

            @Override
            public void onVideoPrepare() {
                // Closes the waiting dialog as soon as the view reports preparation, without
                // waiting for the handler.
                videoDialog.dismiss();
            }
        });
        // Early reference; the handler replaces it after setSurfaceHolder.
        mPlayer = mCameraView.getPlayer();
        // Paired with removeCameraCallback in onDestroy.
        LocationService.addCameraCallback(mCallback);
        LocationService.getInstance()
                .getCameraConnected();
        mRealtime.performClick();
        return view;
    }

    public void initVLCComponent() {
    }

    @Override
    public void onPause() {
        // Hides the view and pauses playback; the handler's isplaying check then decides whether a
        // later resume restarts it.
        super.onPause();
        mCameraView.setVisibility(View.INVISIBLE);
        isPaused = true;
        mCameraView.pause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        mCameraView.setVisibility(View.VISIBLE);
        isPaused = false;
        // Re-read on each resume so connection changes made while paused are picked up.
        cameraconnect = LocationService.getInstance().getCameraConnected();
        mCameraView.setCameraConnected(cameraconnect);
        if (cameraconnect) {
            // getUserVisibleHint is overridden to read the "isVisible2" preference, so playback
            // starts only when that flag is true.
            if (getUserVisibleHint()) {
                // When the stream is already playing, no dialog is shown and nothing is posted.
                if (!mCameraView.isplaying()) {
                    showVideoDialog(getActivity(), "视频连接中...");
                    // Camera parameters are reloaded on every resume; the read-only config only on
                    // the first.
                    cameraParam = camUtils.getXCCameraParam();
                    if (null == xcamReadOnlyConfig)
                        xcamReadOnlyConfig = camUtils.getXCamReadOnlyConfig();
                    // Both null checks are evaluated because the operator is a single &. When either
                    // is missing, the video plays without detection parameters.
                    if (null != cameraParam & null != xcamReadOnlyConfig) {
                        mCameraParam = XCCameraParam.buildInstance(
                                cameraParam, xcamReadOnlyConfig);
                        mCameraView.setBackgroundResource(0);
                        // UPDATE_CAMERAVIEW plays the stream with detection
                        // parameters. The one-second delay gives the dialog a chance to show
                        // before the handler blocks on network calls.
                        cameraHandler.sendEmptyMessageDelayed(UPDATE_CAMERAVIEW, 1000);
                    } else {
                        mCameraView.setBackgroundResource(0);
                        // Without camera or sensor parameters, UPDATE_SURVEILLANCEVIEW plays video only
                        // and then asks the user to complete the device configuration.
                        cameraHandler.sendEmptyMessageDelayed(UPDATE_SURVEILLANCEVIEW, 1000);
                    }

                }
            }
        } else {
            // Without a connection, the no-connect background is shown only when the fragment
            // counts as visible.
            if (getUserVisibleHint()) {
                mCameraView.setBackgroundResource(R.drawable.video_no_connect);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same flow as onResume, except that it skips the visibility check, reloads cameraParam
        // only when null and does not update the view's connection flag.
        if (!hidden) {
            cameraconnect = LocationService.getInstance().getCameraConnected();
            if (cameraconnect) {
                if (!mCameraView.isplaying()) {
                    showVideoDialog(getActivity(), "视频连接中...");
                    if (cameraParam == null)
                        cameraParam = camUtils.getXCCameraParam();
                    if (null == xcamReadOnlyConfig)
                        xcamReadOnlyConfig = camUtils.getXCamReadOnlyConfig();
                    if (null != cameraParam & null != xcamReadOnlyConfig) {
                        mCameraParam = XCCameraParam.buildInstance(cameraParam, xcamReadOnlyConfig);
                        mCameraView.setBackgroundResource(0);
                        cameraHandler.sendEmptyMessageDelayed(UPDATE_CAMERAVIEW, 1000);
                    } else {
                        mCameraView.setBackgroundResource(0);
                        cameraHandler.sendEmptyMessageDelayed(UPDATE_SURVEILLANCEVIEW, 1000);
                    }
                }
            } else {
                mCameraView.setBackgroundResource(R.drawable.video_no_connect);
            }
        }
    }

    public void showVideoDialog(Context context, String remindMessage) {
        // Each call creates a new dialog and stores it in videoDialog; touches outside do not
        // close it, so it stays until dismissed.
        videoDialog = new AlertDialog.Builder(context).create();
        videoDialog.setCanceledOnTouchOutside(false);
        videoDialog.show();
        // The custom layout is set after show(), once the dialog's window exists, replacing the
        // default content.
        Window window = videoDialog.getWindow();
        window.setContentView(R.layout.wait_dialog);
        TextView text_msg = (TextView) window.findViewById(R.id.text_remindMessage);
        text_msg.setText(remindMessage);
    }
    @Override
    public boolean getUserVisibleHint() {
		// Ignores the framework hint and returns the "isVisible2" preference, false when the key
		// is absent.
		return preferences.getBoolean("isVisible2", false);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a message posted within the last second from running
        // after destruction.
        LocationService.removeCameraCallback(mCallback);
        cameraHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onClick(View v) {
        // No view ids are handled; every click falls through to default.
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
    }

    /**
     * 获取摄像头端口
     */
    public String getCameraPort(int flag) {
        // The port is fetched on a worker that is joined at once, so the caller blocks until
        // cameraPort is set.
        Thread portThread = new Thread(new Runnable() {
            public void run() {
                cameraPort = CameraConnection.getLiveRtspPort();
}
        });
        portThread.start();
        try {
            portThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String livePath = null;
        if (flag == 0) {
            livePath = "rtsp://" + CameraConnection.CameraServerURL.IP + ":" + cameraPort + "/LIVE_VGA";
        } else if (flag == 1) {
            livePath = "rtsp://" + CameraConnection.CameraServerURL.IP + ":" + cameraPort + "/stream1.live";
        }
        return livePath;
    }

    /**
     * 获取设备ID
     */
    public String getDeviceID() {
        // Same blocking pattern as getCameraPort, with deviceID carrying the worker's result.
        Thread deviceThread = new Thread(new Runnable() {
            public void run() {
                deviceID = CameraConnection.getDeviceId();
}
        });
        deviceThread.start();
        try {
            deviceThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first two characters are returned, so an ID starting "10" yields "10".
        return deviceID.substring(0, 2);
    }

    public void getDeviceInfo() {
    }

    public void setTime() {
    }

    // 认证
    public boolean doAuth() {
        // The id comes from VHnpXweAcABjwGRP(5) on the calling thread, before the worker starts,
        // so the worker only reads a final local.
        final String id = mPlayer.VHnpXweAcABjwGRP(5);
        Thread authThread = new Thread(new Runnable() {
            public void run() {
                // The first argument is 8 * 60 * 60 = 28800; the response lands in authResult for
                // use after join.
                authResult = CameraConnection.authClient(8 * 60 * 60,5 ,id);
            }
        });
        authThread.start();
        try {
            // Joining blocks the caller until authResult is set, so the player call below sees the
            // worker's response.
            authThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 去掉前4个字符后交给播放器
        mPlayer.GybDXmuTWGAXPaVK(authResult.substring(4), 5);
        // Returns true on every path; callers cannot tell from the result whether authentication
        // succeeded.
        return true;
    }
}
