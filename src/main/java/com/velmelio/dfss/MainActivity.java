/*
 * Shows three bottom tabs as fragments in one container, chooses the first tab from the "flag"
 * intent extra, and mirrors the visible tab into the isVisible1..3 booleans in "shared_login".
 * While in the foreground it holds a full wake lock and restores brightness on every touch;
 * TimeCount lowers it to 100 after a minute without touches. It starts LocationService in onCreate
 * and stops it in onDestroy. When online, a worker thread fetches the server app version and hands
 * it to a main-thread handler, which compares dotted versions and offers an update. Back press
 * asks before quitting, then turns GPS off, drops the camera link and restores the saved Wi‑Fi.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.fragments.LoginDialogFragment;
import com.velmelio.dfss.fragments.PersonalFragment;
import com.velmelio.dfss.fragments.StaticsFragment;
import com.velmelio.dfss.fragments.SurveillanceFragment;
import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.ApplicationData;
import com.velmelio.dfss.utils.ScreenUtils;
import com.velmelio.dfss.utils.WifiAdmin;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static and replaced on each onCreate. getAppData returns null until a MainActivity has been
	 * created.
	 */
	private static ApplicationData mAppData = null;
	public static String CrashLogDir = "/mnt/sdcard/dfss/log/";
	/**
	 * These IDs serve both as values of the "flag" intent extra and as the index passed to
	 * setFragment.
	 */
	private final int ID_STATICS = 0;
	private final int ID_SURVEILANCE = 1;
	private final int ID_PERSONAL = 2;
	private boolean isLogin = false;

	private ImageView mStaticsView;
	private ImageView mSurveiView;
	private ImageView mPersonalView;

	private PersonalFragment mPersonalFrag = null;
	private SurveillanceFragment mSurveilanceFrag = null;
	private StaticsFragment mStaticsFrag = null;
	private LoginDialogFragment mloginFrag = null;

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	/**
	 * The brightness restored on resume and on every touch. TimeCount's onFinish sets 100 instead.
	 */
	private int currentScreen = 200;

	// 当前程序版本号
	private String app_version;
	// 当前服务器程序版本号
	private String server_version;
	// 服务器上下载的程序地址
	private String appurl;

	/**
	 * Counts 1*60*1000 = 60000 ms in 1000 ms ticks. Each start() call restarts the countdown, so
	 * brightness drops only after a full idle minute.
	 */
	TimeCount timeCount = new TimeCount(1 * 60 * 1000, 1000);

	FragmentManager fManager;
	FragmentTransaction fTransaction;
	private SharedPreferences mypreferences = null;
	private SharedPreferences prefer = null;
	private AudioManager audioManager;
	private int currentVolume;
	private int maxVolume;

	private Set<String> version_set = null;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动定位
		startLocationService();
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 获取电源管理器对象
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Acquired in onResume and released in onPause, so each acquire has a matching release.
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		mypreferences = getSharedPreferences("first_install", MODE_PRIVATE);
		mypreferences.edit().putBoolean("FIRST", false).commit();

		// 初始化fragment
		fManager = getSupportFragmentManager();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Compares the music volume as a whole percentage of the maximum. For example, with max 15
		// and current 6, 600/15 = 40 < 47, so the volume index is set to 7; with current 8, 800/15
		// = 53 and nothing changes.
		if (currentVolume * 100 / maxVolume < 47) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		}

		initUI();

		// A missing extra gives 0, which opens the statics tab and starts the music service.
		int flag = getIntent().getIntExtra("flag", 0);
		if (flag == ID_STATICS) {
			// performClick runs onClick, which already switches to statics and may show the login
			// dialog. setFragment(flag) below then repeats the same switch.
			mStaticsView.performClick();
			playMusic();
		}

		prefer = getSharedPreferences("shared_login", MODE_PRIVATE);
		isLogin = prefer.getBoolean("login", false);

		// Only flag 1 writes the surveillance pattern. Every other flag, including 2, writes the
		// statics pattern.
		if (flag == ID_SURVEILANCE) {
			prefer.edit().putBoolean("isVisible1", false).commit();
			prefer.edit().putBoolean("isVisible2", true).commit();
			prefer.edit().putBoolean("isVisible3", false).commit();
		} else {
			prefer.edit().putBoolean("isVisible1", true).commit();
			prefer.edit().putBoolean("isVisible2", false).commit();
			prefer.edit().putBoolean("isVisible3", false).commit();
		}

		setFragment(flag);

		mAppData = new ApplicationData(getApplicationContext());

		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		app_version = info.versionName;

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// getAppVersion posts what=1 on both of its JSON outcomes.
				switch (msg.what) {
				case 1:
					// Becomes false for good once "不再提醒" calls updateSet, which stops all later
					// prompts.
					boolean updateapp = mypreferences.getBoolean("appupdate",
							true);
					if (updateapp) {
						// Compares major, then minor, then patch, and expects both strings to hold
						// at least three dot-separated integers. For example, app 1.2.3 against
						// server 1.3.0 has equal majors and 2 < 3, so the dialog opens; app 1.3.0
						// against 1.2.9 opens nothing.
						String[] appVersion = app_version.split("\\.");
						String[] serverVersion = server_version.split("\\.");
						if (Integer.parseInt(appVersion[0]) < Integer
								.parseInt(serverVersion[0])) {
							showAppUpdateDialog();
						} else if (Integer.parseInt(appVersion[0]) == Integer
								.parseInt(serverVersion[0])
								&& Integer.parseInt(appVersion[1]) < Integer
										.parseInt(serverVersion[1])) {
							showAppUpdateDialog();
						} else if (Integer.parseInt(appVersion[0]) == Integer
								.parseInt(serverVersion[0])
								&& Integer.parseInt(appVersion[1]) == Integer
										.parseInt(serverVersion[1])
								&& Integer.parseInt(appVersion[2]) < Integer
										.parseInt(serverVersion[2])) {
							showAppUpdateDialog();
						}
					}
					break;

				default:
					break;
				}
			};
		};
		// Offline starts skip the version check entirely, so no update prompt appears.
		if (AppUtils.isNetworkAvailable(this)) {
			getAppVersion();
		}

	}

	public static ApplicationData getAppData() {
		return mAppData;
	}

	/**
	 * 启动定位service
	 */
	private void startLocationService() {
		Intent intent = new Intent(MainActivity.this, LocationService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
	}

	/**
	 * 停止定位service
	 */
	private void stopLocationService() {
		Intent intent = new Intent(MainActivity.this, LocationService.class);
		stopService(intent);
	}

	@SuppressLint("Wakelock")
	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
		ScreenUtils.setScreenBrightness(currentScreen, MainActivity.this);
		timeCount.start();

		// Shows the login dialog again on every resume while the statics tab is visible and
		// "login" is false.
		if (mStaticsFrag != null) {
			SharedPreferences loginpreferences = getSharedPreferences(
					"shared_login", MODE_PRIVATE);
			boolean login_state = loginpreferences.getBoolean("login", false);
			if (mStaticsFrag.isVisible() && !login_state) {
				AppUtils.showLoginDialog(MainActivity.this, "请先登录或注册");
			}
			// Called directly here, on top of the lifecycle callback that the framework itself
			// gives the fragment.
			mStaticsFrag.onResume();
		}
		if (mSurveilanceFrag != null) {
		}
		if (mPersonalFrag != null) {
			mPersonalFrag.onResume();
		}
		JPushInterface.onResume(MainActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		wakeLock.release();
		JPushInterface.onPause(MainActivity.this);
	}

	@SuppressLint("Wakelock")
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocationService();
		mypreferences.edit().putBoolean("firstPlay", true).commit();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs on every touch before normal dispatch, keeping the screen at full level and
		// restarting the idle minute.
		ScreenUtils.setScreenBrightness(currentScreen, MainActivity.this);
		timeCount.start();
		return super.dispatchTouchEvent(ev);
	}

	public void initUI() {

		mStaticsView = (ImageView) findViewById(R.id.statics);
		mSurveiView = (ImageView) findViewById(R.id.surveilance);
		mPersonalView = (ImageView) findViewById(R.id.personal);

		mStaticsView.setOnClickListener(this);
		mSurveiView.setOnClickListener(this);
		mPersonalView.setOnClickListener(this);

	}

	public void setFragment(int index) {
		// Each call builds one transaction. It hides every created tab, then adds the target on
		// first use or shows it otherwise, so fragments are made lazily and kept. An unknown index
		// leaves all tabs hidden.
		fTransaction = fManager.beginTransaction();

		clearChoice();
		hideFragments(fTransaction);

		switch (index) {
		case ID_STATICS:
			mStaticsView.setImageResource(R.drawable.tongji_after);
			if (mStaticsFrag == null) {
				mStaticsFrag = new StaticsFragment();
				fTransaction.add(R.id.simple_fragment, mStaticsFrag);
			} else {
				fTransaction.show(mStaticsFrag);
			}

			break;
		case ID_SURVEILANCE:
			mSurveiView.setImageResource(R.drawable.jiankong_after);
			if (mSurveilanceFrag == null) {
				mSurveilanceFrag = new SurveillanceFragment();
				fTransaction.add(R.id.simple_fragment, mSurveilanceFrag);
			} else {
				fTransaction.show(mSurveilanceFrag);
			}
			break;
		case ID_PERSONAL:
			mPersonalView.setImageResource(R.drawable.pc_after);
			if (mPersonalFrag == null) {
				mPersonalFrag = new PersonalFragment();
				fTransaction.add(R.id.simple_fragment, mPersonalFrag);
			} else {
				fTransaction.show(mPersonalFrag);
			}
			break;
		default:
			break;
		}
		fTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		SharedPreferences prefer = getSharedPreferences("shared_login",
				MODE_PRIVATE);
		switch (id) {
		case R.id.statics:
			setFragment(ID_STATICS);
			boolean login_state = prefer.getBoolean("login", false);
			// Defaults to true, so the GPS reminder is active until some other code stores false.
			boolean gps_remind = prefer.getBoolean("gps_remind", true);
			prefer.edit().putBoolean("isVisible1", true).commit();
			prefer.edit().putBoolean("isVisible2", false).commit();
			prefer.edit().putBoolean("isVisible3", false).commit();
			// GPS打开提醒
			if (gps_remind) {
				LocationService locationService = LocationService.getInstance();

				if (locationService != null) {
					// Prompts only when the camera is connected and GPS is off. A null instance,
					// meaning no running service, skips the check.
					if (locationService.getCameraConnected()
							&& !AppUtils.getGPSState(MainActivity.this)) {
						AppUtils.showGPSDialog(MainActivity.this, "车道偏离预警需打开GPS");
					}
				}
			}

			if (!login_state) {
				AppUtils.showLoginDialog(MainActivity.this, "请先登录或注册");
			}
			break;
		case R.id.surveilance:
			prefer.edit().putBoolean("isVisible1", false).commit();
			prefer.edit().putBoolean("isVisible2", true).commit();
			prefer.edit().putBoolean("isVisible3", false).commit();
			setFragment(ID_SURVEILANCE);
			break;
		case R.id.personal:
			prefer.edit().putBoolean("isVisible1", false).commit();
			prefer.edit().putBoolean("isVisible2", false).commit();
			prefer.edit().putBoolean("isVisible3", true).commit();
			setFragment(ID_PERSONAL);
			break;
		default:
			break;
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mPersonalFrag != null) {
			transaction.hide(mPersonalFrag);
		}

		if (mSurveilanceFrag != null) {
			transaction.hide(mSurveilanceFrag);
		}

		if (mStaticsFrag != null) {
			transaction.hide(mStaticsFrag);
		}
	}

	public void clearChoice() {
		mStaticsView.setImageResource(R.drawable.tongji_before);
		mSurveiView.setImageResource(R.drawable.jiankong_before);
		mPersonalView.setImageResource(R.drawable.pc_before);
	}

	public void getAppVersion() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Both success branches post what=1. A non-"true" success copies app_version into
				// server_version, so the comparison finds nothing newer. A JSON error posts
				// nothing.
				String result = ServerConnection.GetApp("");
				try {
					JSONObject jsonObject = new JSONObject(result);
					String success = jsonObject.getString("success");
					// The value is discarded, but a missing "msg" still throws and sends control
					// to the catch, so no message is posted.
					jsonObject.getString("msg");
					if (success.equals("true")) {
						String data = jsonObject.getString("data");
						JSONObject object = new JSONObject(data);
						server_version = object.getString("appversion");
						appurl = object.getString("appurl");

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						server_version = app_version;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void showAppUpdateDialog() {
		Dialog alertDialog = new android.app.AlertDialog.Builder(MainActivity.this)
				.setTitle("系统提示").setMessage("APP有新版本，是否更新")
				.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						updateSet();
						dialog.dismiss();
					};
				})
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse("http://" + appurl);
						Intent intentView = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intentView);
						dialog.dismiss();
					};
				}).create();
		alertDialog.show();
	}

	public void updateSet() {
		mypreferences.edit().putBoolean("appupdate", false).commit();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(getResources().getString(R.string.quit));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {

						// 关闭gps
						if (AppUtils.getGPSState(MainActivity.this)) {
							AppUtils.toggleGPS(MainActivity.this);
						}

						mypreferences.edit().putBoolean("firstPlay", true)
								.commit();
						LocationService locationService = LocationService.getInstance();
						// getInstance can return null when the service is not running, which skips
						// the camera and Wi‑Fi steps.
						if (locationService != null && locationService.getCameraConnected()) {
							
									AppUtils.disConnectCamera(MainActivity.this);
									WifiAdmin wifiAdmin = new WifiAdmin(MainActivity.this);
									SharedPreferences changeWiFissid = getSharedPreferences(
											"ChangeWiFi", MODE_PRIVATE);
									int netWorkID = changeWiFissid.getInt(
											"connectWiFiID", 0);
									// Re-enables the network ID saved under "connectWiFiID", or 0
									// if none was saved, after the camera is disconnected.
									wifiAdmin.enableNetWork(netWorkID);
								

						}
						// Finishes this activity and every activity below it in the same task.
						finishAffinity();
						
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * onTick does nothing. Only onFinish acts, setting brightness to 100 when a countdown runs out
	 * uninterrupted.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			ScreenUtils.setScreenBrightness(100, MainActivity.this);

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	public void playMusic() {
		Intent intent = new Intent(MainActivity.this, MusicService.class);
		// Tells MusicService which track or mode to use through "musicFlag". 0 is the value sent
		// on the statics start.
		intent.putExtra("musicFlag", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
	}
}
