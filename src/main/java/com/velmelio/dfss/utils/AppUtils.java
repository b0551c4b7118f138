/*
 * Static helpers shared by the app's screens: network and GPS checks, dialogs that send the user
 * to login, register, device setup or location settings, loading bitmaps from the SD card or over
 * HTTP, and small checks for text and input. Most helpers are stateless. The only shared state is
 * lastClickTime, which isFastDoubleClick reads and updates across all callers in the process.
 */
package com.velmelio.dfss.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 应用公用方法：网络、GPS、提示框、头像等
 */
public class AppUtils {

	private static final String TAG = "AppUtils";
	/**
	 * Static, so one time is shared by every screen that calls isFastDoubleClick; 0 means no click
	 * has been accepted yet.
	 */
	private static long lastClickTime = 0;

	// 是否有可用网络
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so this returns
		// false in that case.
		return info != null && info.isConnected();
	}

	// 未登录提示，可去登录或注册
	public static void showLoginDialog(final Context context, String message) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("系统提示")
				.setMessage(message)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The target activities are named by class-name string, so renaming or
						// moving those classes breaks these buttons without any compile error.
						context.startActivity(new Intent().setClassName(context,
								"com.velmelio.dfss.LoginActivity"));
					}
				})
				.setNegativeButton("注册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent().setClassName(context,
								"com.velmelio.dfss.RegisterActivity"));
					}
				}).create();
		dialog.show();
	}

	// 系统提示，两个按钮都只关闭弹窗
	public static void showDialog(Context context, String msg) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("系统提示")
				.setMessage(msg)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public static void remindDialog(Context context, String msg) {
		// Same behaviour as showDialog; kept as a second name for callers.
		showDialog(context, msg);
	}

	// 设备未配置提示，确定后进入设备管理
	public static void showConfigDialog(final Context context, String message) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("系统提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent().setClassName(context,
								"com.velmelio.dfss.DeviceSetActivity"));
					}
				})
				.setNegativeButton("取消", null).create();
		dialog.show();
	}

	// GPS提示：打开GPS，或不再提醒（shared_login/gps_remind）
	public static void showGPSDialog(final Context context, String message) {
		Dialog dialog = new AlertDialog.Builder(context).setTitle("系统提示")
				.setMessage(message)
				.setPositiveButton("打开", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Tries to switch GPS directly first; if it is still off afterwards,
						// usually because the app lacks the permission, the system location
						// settings open instead.
						toggleGPS(context);
						if (!getGPSState(context)) {
							context.startActivity(new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}
				})
				.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences prefer = context.getSharedPreferences(
								"shared_login", Context.MODE_PRIVATE);
						// Stores false under "gps_remind" in "shared_login"; this method does not
						// check that flag before showing the dialog.
						prefer.edit().putBoolean("gps_remind", false).commit();
					}
				})
				.setNegativeButton("取消", null).create();
		dialog.show();
	}

	// GPS是否打开
	public static boolean getGPSState(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// 切换GPS开关（需系统权限，没有权限时不改变）
	@SuppressWarnings("deprecation")
	public static void toggleGPS(Context context) {
		try {
			// Passes the opposite of the current state, so each call flips GPS. Without the
			// permission the SecurityException is only logged, and the state stays as it was.
			Settings.Secure.setLocationProviderEnabled(
					context.getContentResolver(), LocationManager.GPS_PROVIDER,
					!getGPSState(context));
		} catch (SecurityException e) {
			Log.e(TAG, "toggleGPS: " + e.getMessage());
		}
	}

	// 断开设备：删除设备热点（ChangeWiFi/wifiName），同ShareUtils
	public static void disConnectCamera(Context context) {
		new ShareUtils(context).disconnectCamera(context);
	}

	// 本地头像 /sdcard/dfss/data/head.png
	public static Bitmap getSDHeadBitmap() {
		// The same path that PersonalAccountActivity writes the picked avatar to.
		File head = new File(Environment.getExternalStorageDirectory()
				+ "/dfss/data/head.png");
		if (!head.exists()) {
			return null;
		}
		// decodeFile can also return null when the file exists but cannot be decoded.
		return BitmapFactory.decodeFile(head.getPath());
	}

	// 下载图片，失败返回null（不能在主线程调用）
	public static Bitmap getHttpBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Waits up to 5 s to connect and 10 s to read; a timeout, a bad URL or any other
			// exception makes the method return null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "getHttpBitmap: " + e.getMessage());
			return null;
		}
	}

	// 系统语言，如"zh"
	public static String getLocalLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	// 手机号校验：只含数字，6~15位
	public static boolean isPhoneNumber(String str) {
		// Accepts only ASCII digits, 6 to 15 of them: "13800138000" (11 digits) passes, while
		// "12345" and "+86138" fail.
		return str != null && str.matches("[0-9]{6,15}");
	}

	// 按子项高度设置ListView高度（用于ScrollView中的ListView）
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) measures each row with no size limit on either axis, giving its
			// natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds the dividers between rows: 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 =
		// 124 px.
		params.height = totalHeight + listView.getDividerHeight()
				* (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	// 按UTF-8读取文本
	public static String getTxtString(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, the last one included, ends with "\n". An IOException partway
				// through keeps the text read so far.
				sb.append(line).append("\n");
			}
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "getTxtString: " + e.getMessage());
		}
		return sb.toString();
	}

	// 1秒内的第二次点击视为重复点击
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A click is "fast" when it comes less than 1000 ms after the last accepted one. A fast
		// click does not update the time, so clicks at t, t+600 and t+1100 return false, true and
		// false.
		if (lastClickTime != 0 && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
