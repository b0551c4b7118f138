/*
 * Full-screen Activity that plays a camera recording over RTSP in a CameraView and overlays
 * controls for 5-second seeking, pausing with a snapshot, and sharing that snapshot to social
 * apps. onCreate builds the stream URL from the camera IP and the "URL" intent extra, starts
 * playback, and starts two timers. One timer polls every 500 ms and, through updateHandler,
 * refreshes the time labels and seek bar on the main thread; the other calls
 * CameraConnection.pauseRec every 2 s. The player calls back into setSurfaceLayout and
 * configureSurface, which hand surface work to the main thread. The wake lock is taken in onResume
 * and released in onPause, and the timers and player are torn down in onBackPressed and onDestroy.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.ShareUtils;
import com.velmelio.dfss.utils.WifiAdmin;
import com.velmelio.dfss.view.CameraView;
import com.velmelio.dfss.view.ImageViewImo;
import com.velmelio.dfss.view.ShareButton;

import java.io.File;
import java.sql.Time;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.util.VLCInstance;
import org.videolan.libvlc.util.WeakHandler;

public class VideoPlayerActivity extends Activity implements
		IVideoPlayer, View.OnClickListener {

	private static final String tag = "VideoPlayerActivity";

	private static final int UPDATE_CAMERAVIEW = 0; // 设置camerview大小的标志位
	/**
	 * True means the top and bottom bars are hidden; the cameraview click toggles it and the bars
	 * together.
	 */
	private boolean state = false; // 播放界面顶部和底部是否隐藏的判断条件状态判断
	/**
	 * Refreshed in onResume from LocationService; when false, a disconnect toast is shown.
	 */
	private boolean isConnect = false; // 是否连接摄像机
	private Timer pauseTimer; // 定时器，定时暂停摄像机的发送数据

	private SurfaceHolder surfaceHolder = null;
	private Surface mSurface = null;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mVideoVisibleHeight = 0;
	private int mVideoVisibleWidth = 0;
	private int mSarNum = 0;
	private int mSarDen = 0;

	private RelativeLayout layout_top; // 顶部布局
	private RelativeLayout layout_bottom; // 底部布局
	private CameraView mCameraView;
	private TextView play_filename; // 视频名称
	private TextView play_time; // 视频播放的进度
	private TextView all_time; // 视频总时长
	private ImageView rew; // 向后退5秒
	private ImageView play; // 播放按钮
	private ImageView pause; // 暂停按钮
	private ImageView ff; // 向前进5秒
	private SeekBar seekbar; // 拖动条

	private ImageViewImo image_magnifying; // 显示截图框
	private Bitmap bitmap; // 临时缓存图片
	String filename = Environment.getExternalStorageDirectory() + "testimage.png";
	File file = new File(Environment.getExternalStorageDirectory() + "/testimage.png");
	private String screenShotname; // 截图名字
	private FrameLayout framelayout_image; // 截图控件的父布局
	private ImageView video_share; // 分享视频按钮
	private ImageView video_gesture; // 手势图标

	private LinearLayout layout_share; // 分享界面布局
	private TextView text_share_cancel; // 分享取消按钮
	private ShareButton btn_weibo; // 分享到新浪微博
	private ShareButton btn_qq; // 分享到QQ
	private ShareButton btn_weixin; // 分享到微信
	private ShareButton btn_friends; // 分享到微信朋友圈
	private ShareButton btn_qzone; // 分享到QQ空间
	private ShareUtils shareUtils = null; // 分享工具类

	PowerManager powerManager = null; // 电源管理对象
	PowerManager.WakeLock wakeLock = null; // 电源锁对象

	/**
	 * Drives MyTask, which polls the playback position for updateHandler.
	 */
	private Timer timer; // 定时器，每0.5秒执行一次

	/**
	 * 定时器，定时执行MyTask()
	 */
	public class MyTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts message 1 and leaves all view
			// changes to updateHandler on the main thread; while paused, no message is sent and
			// the labels keep their last values.
			if (mCameraView.getPlayState()) { // 在播放状态下才发送消息
				Message message = new Message();
				message.what = 1;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 定时向摄像机发送的暂停指令
	 */
	class PauseTask extends TimerTask {
		@Override
		public void run() {
			// Runs on pauseTimer's background thread, not the UI thread.
			CameraConnection.pauseRec();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_videoplayer);

		// 应用屏幕常亮标志,用户唤醒锁
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created once here; onResume acquires it and onPause releases it, so each acquire is
		// paired with a release across the visible lifetime.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");


		// Must follow setContentView, since init looks up views in that layout, and must precede
		// every use of mCameraView and image_magnifying below.
		init(); // 初始化视频界面

		ShareSDK.initSDK(this); // 初始化分享SDK
		shareUtils = new ShareUtils(this);

		// 播放url
		String url = "rtsp://" + CameraConnection.CameraServerURL.IP + ":8654/media/" + getIntent().getStringExtra("URL") + ".mkv";

		mCameraView.setRTSPPathAndPlay(url); // 设置播放的RTSP资源路径

		try {
			VLCInstance.getLibVlcInstance(this).eventVideoPlayerActivityCreated(true);
		} catch (LibVlcException e1) {
			e1.printStackTrace();
		}

		// 为ImageViewImo设置移动和放大监听事件
		image_magnifying
				.setOnMoveActionListener(new ImageViewImo.onMoveActionListener() {
					@Override
					public void onMoveStart() {
						video_share.setVisibility(View.GONE);
						video_gesture.setVisibility(View.GONE);
					}

					@Override
					public void onMoveEnd() {
						video_share.setVisibility(View.VISIBLE);
						video_gesture.setVisibility(View.VISIBLE);
					}
				});

		// 0.5秒刷新一次播放进度
		timer = new Timer();
		// The first tick comes after 50 ms, then one every 500 ms. The ticks stop when
		// onBackPressed or onDestroy cancels the timer.
		timer.schedule(new MyTask(), 50, 500);

		EventHandler em = EventHandler.getInstance();
		// eventHandler is a field initializer, so it already exists here; onDestroy removes it
		// from the same singleton.
		em.addHandler(eventHandler);

		pauseTimer = new Timer();
		// The first pause command is sent immediately, then one every 2000 ms, until onBackPressed
		// or onDestroy cancels this timer.
		pauseTimer.schedule(new PauseTask(), 0, 2000); // 定时暂停摄像机发送数据
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		mCameraView = (CameraView) findViewById(R.id.cameraview);
		// Registers this activity as the player's IVideoPlayer, so setSurfaceLayout and
		// configureSurface below are called by the player.
		mCameraView.setVideoPlayerCallback(this);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		play_filename = (TextView) findViewById(R.id.play_filename);
		play_time = (TextView) findViewById(R.id.play_time);
		all_time = (TextView) findViewById(R.id.all_time);
		rew = (ImageView) findViewById(R.id.rew);
		play = (ImageView) findViewById(R.id.start);
		pause = (ImageView) findViewById(R.id.pause);
		ff = (ImageView) findViewById(R.id.ff);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		framelayout_image = (FrameLayout) findViewById(R.id.framelayout_image);
		framelayout_image.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT)); // 设置相框大小
		play_filename.setText(getIntent().getStringExtra("URL"));
		// Playback starts at once, so only the pause button is offered at first; the pause and
		// start cases swap the two buttons.
		play.setEnabled(false);
		play.setVisibility(View.GONE);

		mCameraView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); // 设置播放视频全屏显示
		image_magnifying = (ImageViewImo) findViewById(R.id.image_magnifying);
		image_magnifying.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); // 设置截图全屏显示

		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		text_share_cancel = (TextView) findViewById(R.id.text_share_cancel);
		video_share = (ImageView) findViewById(R.id.video_share);
		video_gesture = (ImageView) findViewById(R.id.video_gesture);

		btn_weibo = (ShareButton) findViewById(R.id.btn_weibo);
		btn_weibo.setImageResource(R.drawable.share_weibo);
		btn_weibo.setTextViewText("新浪微博");

		btn_qq = (ShareButton) findViewById(R.id.btn_qq);
		btn_qq.setImageResource(R.drawable.share_qq);
		btn_qq.setTextViewText("QQ");

		btn_weixin = (ShareButton) findViewById(R.id.btn_weixin);
		btn_weixin.setImageResource(R.drawable.share_weixin);
		btn_weixin.setTextViewText("微信");

		btn_friends = (ShareButton) findViewById(R.id.btn_friends);
		btn_friends.setImageResource(R.drawable.share_friends);
		btn_friends.setTextViewText("朋友圈");

		btn_qzone = (ShareButton) findViewById(R.id.btn_qzone);
		btn_qzone.setImageResource(R.drawable.share_qzone);
		btn_qzone.setTextViewText("QQ空间");

		video_share.setOnClickListener(this);
		text_share_cancel.setOnClickListener(this);
		btn_weibo.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		btn_friends.setOnClickListener(this);
		btn_qzone.setOnClickListener(this);
		layout_top.setOnClickListener(this);
		layout_bottom.setOnClickListener(this);
		mCameraView.setOnClickListener(this);
		rew.setOnClickListener(this);
		play.setOnClickListener(this);
		pause.setOnClickListener(this);
		ff.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameraview: // 隐藏顶部和底部布局
			// Tapping the video shows the bars when they are hidden and hides them when shown.
			if (state) {
				layout_top.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);
				state = false;
			} else {
				layout_top.setVisibility(View.GONE);
				layout_bottom.setVisibility(View.GONE);
				state = true;
			}
			break;
		case R.id.rew: // 向后退五秒
			if (mCameraView.getPlayState()) {
				int currentPosition = mCameraView.getPosition();
				int time = 5000; // 跳过5秒
				// Only moves when the result stays above zero; at 3000 ms nothing happens rather
				// than jumping to the start.
				if ((currentPosition - time) > 0) {
					mCameraView.setPosition(currentPosition - time);
				}
			}
			break;
		case R.id.pause: // 暂停
			pause.setEnabled(false);
			pause.setVisibility(View.GONE);
			play.setEnabled(true);
			play.setVisibility(View.VISIBLE);
			mCameraView.pause(); // 暂停RTSP

			// The snapshot path is kept in screenShotname because every share button below builds
			// its File from it; video_share, the only way to open the share panel, is made visible
			// just after.
			screenShotname = mCameraView.snapShot(); // 截图
			image_magnifying.setVisibility(View.VISIBLE);
			video_share.setVisibility(View.VISIBLE);
			video_gesture.setVisibility(View.VISIBLE);

			// The decoded snapshot fills the screen over the paused video; the start case hides it
			// again.
			bitmap = BitmapFactory.decodeFile(screenShotname);
			image_magnifying.setImageBitmap(bitmap);
			break;
		case R.id.start: // 播放
			mCameraView.resume(); // 重新播放RTSP
			play.setEnabled(false);
			play.setVisibility(View.GONE);
			pause.setEnabled(true);
			pause.setVisibility(View.VISIBLE);
			video_share.setVisibility(View.GONE);
			video_gesture.setVisibility(View.GONE);
			image_magnifying.setVisibility(View.GONE);
			break;
		case R.id.ff: // 向前进五秒
			if (mCameraView.getPlayState()) {
				int currentPosition = mCameraView.getPosition();
				int time = 5000;
				// Forward seek is skipped unless it lands before the end, e.g. at 118000 of 120000
				// ms nothing happens.
				if ((currentPosition + time) < mCameraView.getLength()) {
					mCameraView.setPosition(currentPosition + time);
				}
			}
			break;
		case R.id.text_share_cancel: // 取消分享
			layout_share.setVisibility(View.GONE);
			break;
		case R.id.video_share: // 选择分享视频方式
			layout_share.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_weibo: // 分享到新浪微博
			// Sharing goes ahead only when the installed app's label for this package matches the
			// expected name; otherwise a "not installed" toast is shown. The camera is
			// disconnected before the share starts.
			if (shareUtils.getAppName("com.sina.weibo").equals("微博")) {
				shareUtils.disconnectCamera(this);
				shareUtils.shareToSina(new File(screenShotname));
			} else
				Toast.makeText(this, "未安装该应用", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_qq: // 分享到腾讯QQ
			if (shareUtils.getAppName("com.tencent.mobileqq").equals("QQ")) {
				shareUtils.disconnectCamera(this);
				shareUtils.shareToQQ(new File(screenShotname));
			} else
				Toast.makeText(this, "未安装该应用", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_weixin: // 分享到微信
			if (shareUtils.getAppName("com.tencent.mm").equals("微信")) {
				shareUtils.disconnectCamera(this);
				shareUtils.shareToWeChat(new File(screenShotname));
			} else
				Toast.makeText(this, "未安装该应用", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_friends: // 分享到微信朋友圈中
			if (shareUtils.getAppName("com.tencent.mm").equals("微信")) {
				shareUtils.disconnectCamera(this);
				shareUtils.shareToFriends(new File(screenShotname));
			} else
				Toast.makeText(this, "未安装该应用", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_qzone: // 分享到QQ空间
			if (shareUtils.getAppName("com.qzone").equals("QQ空间")) {
				shareUtils.disconnectCamera(this);
				shareUtils.shareToQzone(new File(screenShotname));
			} else
				Toast.makeText(this, "未安装该应用", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the lock taken in onResume; the video is paused as well, since the activity is
		// leaving the foreground.
		wakeLock.release(); // 释放唤醒锁
		mCameraView.pause();
		JPushInterface.onPause(this); // JPush暂停
	}

	@SuppressLint({ "NewApi", "Wakelock" })
	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire(); // 获取唤醒锁
		JPushInterface.onResume(this); // JPush开启
		// Only warns; playback and timers keep running when the camera reports disconnected.
		isConnect = LocationService.getInstance().getCameraConnected();
		if (!isConnect)
			Toast.makeText(VideoPlayerActivity.this, "设备已断开，请重新连接",
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Created with no Looper argument during construction, so it handles messages on the main
	 * thread; setSurfaceLayout posts to it to resize the view from there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CAMERAVIEW:
				mCameraView.setSurfaceSize(mVideoWidth, mVideoHeight); // 调用设置camerview大小的方法
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放播放器
		EventHandler em = EventHandler.getInstance();
		em.removeHandler(eventHandler);

		mCameraView.destroy();
		// Both timers must be cancelled here as well as in onBackPressed, since each runs on its
		// own thread and would keep posting to views and calling the camera after the activity is
		// gone.
		pauseTimer.cancel();
		timer.cancel();
	}

	/**
	 * 在按返回键时触发，以销毁播放器
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Repeats the onDestroy teardown; a second Timer.cancel call has no effect, so the later
		// cancels in onDestroy do no harm.
		mCameraView.destroy();
		pauseTimer.cancel();
		timer.cancel();
	}

	@Override
	public void setSurfaceLayout(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// Stores the player's reported size; only width and height are passed on, via
		// UPDATE_CAMERAVIEW, to setSurfaceSize on the main thread.
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		mHandler.sendEmptyMessage(UPDATE_CAMERAVIEW);
	}

	@Override
	public int configureSurface(Surface surface, int width, int height, int hal) {
		// Returns -1 on Ice Cream Sandwich or later or for a null surface, 0 when either dimension
		// is zero (e.g. 1280 by 0), and 1 once the main thread has applied format and size.
		if (LibVlcUtil.isICSOrLater() || surface == null)
			return -1;
		if (width * height == 0)
			return 0;

		// 在主线程中配置surface，并等待配置完成
		ConfigureSurfaceHolder holder = new ConfigureSurfaceHolder(surface);
		// The surface change has to happen on the main Looper; the calling thread then blocks
		// until it is done, so this must not be called from the main thread, where the posted
		// Runnable could never run.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Format and size are applied only if this surface is still the current one and a
				// holder exists; configured is set either way so the waiting thread is always
				// released.
				if (mSurface == holder.surface && surfaceHolder != null) {
					if (hal != 0)
						surfaceHolder.setFormat(hal);
					surfaceHolder.setFixedSize(width, height);
				}
				synchronized (holder) {
					holder.configured = true;
					holder.notifyAll();
				}
			}
		});
		try {
			synchronized (holder) {
				// The loop rechecks the flag after each wake-up, so a spurious wake-up cannot
				// return before the main thread has finished.
				while (!holder.configured)
					holder.wait();
			}
			return 1;
		} catch (InterruptedException e) {
			// An interrupt while waiting reports 0, the same result as a zero-sized surface.
			return 0;
		}
	}

	/**
	 * Pairs the surface being configured with a completion flag and serves as the monitor that
	 * configureSurface waits on and the main-thread Runnable notifies.
	 */
	private static class ConfigureSurfaceHolder {
		private final Surface surface;
		private boolean configured;

		private ConfigureSurfaceHolder(Surface surface) {
			this.surface = surface;
		}
	}

	/**
	 * Holds the activity through WeakHandler, so a registered handler cannot keep a destroyed
	 * activity alive.
	 */
	private static class VideoPlayerEventHandler extends
			WeakHandler<VideoPlayerActivity> {
		public VideoPlayerEventHandler(VideoPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerActivity activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			// Only the default branch exists, so every player event is received and ignored.
			switch (msg.getData().getInt("event")) {
			default:
				break;
			}
		}
	}

	private final Handler eventHandler = new VideoPlayerEventHandler(this);

	// 修改播放进度条和时间显示
	private final Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// java.sql.Time formats milliseconds as hh:mm:ss, and keeping the text after the
				// first colon leaves mm:ss, so 83000 ms becomes "01:23" in a zone whose offset is
				// whole hours.
				Time mCurrentTime = new Time(mCameraView.getPosition());
				Time mAllTime = new Time(mCameraView.getLength());
				String str_mCurrentTime = mCurrentTime.toString();
				String str_mAllTime = mAllTime.toString();
				play_time.setText(str_mCurrentTime.substring(str_mCurrentTime.indexOf(":") + 1));
				all_time.setText(str_mAllTime.substring(str_mAllTime.indexOf(":") + 1));
				int progress = 0;
				// The length check avoids dividing by zero before the length is known; with max
				// 100, position 30000 and length 120000, the progress is 100*30000/120000 = 25.
				if (mCameraView.getLength() > 0)
					progress = (int) (seekbar.getMax() * mCameraView.getPosition() / mCameraView.getLength());
				seekbar.setProgress(progress);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void eventHardwareAccelerationError() {
	}

	public void disconnectCamera() {
		final WifiAdmin wifiAdmin = new WifiAdmin(this);
		SharedPreferences preferences = getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
		// Takes the network name saved under "wifiName" in the "ChangeWiFi" preferences, falling
		// back to "xCamera", and removes that network through WifiAdmin.
		String wifiname = preferences.getString("wifiName", "xCamera");
		wifiAdmin.removeWiFi(wifiname);
	}

}
