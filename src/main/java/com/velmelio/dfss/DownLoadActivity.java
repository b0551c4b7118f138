/*
 * Downloads a ROM file from the URL passed in the starting Intent and saves it in external
 * storage, named by the server_romversion extra. The target path is first checked to lie inside
 * the storage directory; if it does not, an error text is shown and no download starts. Download
 * progress updates the bar and percentage text. On success, the version is recorded in
 * 'shared_login', UpdateRomActivity is opened and this screen closes, and destroying the screen
 * cancels any download still running.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

public class DownLoadActivity extends Activity {
	/**
	 * Handle returned by the download call; it stays null when the path check fails, which is why
	 * onDestroy checks it before cancelling.
	 */
	private HttpHandler handler;
	private LinearLayout download_back;
	private ProgressBar download_bar;
	private TextView tv_progress, tv_upload;
	private String path, server_romversion;
	private String url;
	private String testurl = "http://gdown.baidu.com/data/wisegame/3a248ac42c28d72c/baidushoujizhushou_16785204.apk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_down_load);
		download_back = (LinearLayout) findViewById(R.id.download_back);
		download_bar = (ProgressBar) findViewById(R.id.download_bar);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		download_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		server_romversion = intent.getStringExtra("server_romversion");
		File baseDir = Environment.getExternalStorageDirectory();
		// The file name comes straight from the extra, so a value containing '..' or separators
		// could point outside the storage root; isInsideDir rejects such paths.
		path = baseDir.toString() + "/" + server_romversion;
		if (!isInsideDir(baseDir, new File(path))) {
			tv_upload.setText("下载失败，请重试");
			return;
		}
		downLoadRom(url, path);
	}

	/**
	 * Compares canonical paths, which resolve '..' segments and symbolic links. The base gets a
	 * trailing separator before the prefix test, so a sibling such as '/storage2/x' is not
	 * accepted for base '/storage'. For example, the name '../x' resolves to the base's parent
	 * directory and returns false, and any IOException while resolving also returns false.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator)
					? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void downLoadRom(String url, String path) {
		HttpUtils http = new HttpUtils();
		// The third argument enables resuming from an existing partial file at path, and the
		// fourth disables renaming from the response.
		handler = http.download(url, // 下载地址为服务器浏览器的地址
				path, // 存储到本地的路径
				true, // 是否支持断点续传
				false, // 如果从请求返回信息中获取文件名，下载完成后自动重命名
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
						tv_upload.setText("正在连接...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// The bar uses floating division and the text uses long integer division,
						// and both truncate: 1023 of 2048 bytes gives 49 on the bar and '49%'.
						download_bar.setProgress((int) ((double) current
								/ (double) total * 100));// 进度
						tv_progress.setText((int) (current * 100 / total) + "%");
						tv_upload.setText("正在下载ROM，请勿退出软件...");
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						tv_upload.setText("下载完成");
						SharedPreferences shared = getSharedPreferences(
								"shared_login", MODE_PRIVATE);
						// The version is recorded only after a complete download; a failure leaves
						// the previous 'app_romversion' in place.
						shared.edit().putString("app_romversion",
								server_romversion).commit();
						// 跳转到升级界面
						startActivity(new Intent(DownLoadActivity.this,
								UpdateRomActivity.class));
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						tv_upload.setText("下载失败，请重试");
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 界面关闭时取消仍在进行的下载，免得之后再打开升级界面
		if (handler != null) {
			handler.cancel();
		}
	}

}
