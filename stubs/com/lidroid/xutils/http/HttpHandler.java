/*
 * Stand-in for xUtils 2's HttpHandler, which no registry here serves: one download, run on a
 * background thread, reporting start, progress, success or failure to its RequestCallBack on the
 * main thread until it is cancelled.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	private static final long LOADING_INTERVAL_MS = 200;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled = false;

	public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	/** Stops the download: it reads no more, and the callback hears nothing more from it. */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			File file = download();
			@SuppressWarnings("unchecked")
			final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (final HttpException e) {
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(e, e.getMessage());
				}
			});
		}
	}

	private File download() throws HttpException {
		HttpURLConnection conn = null;
		try {
			long start = autoResume && target.isFile() ? target.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && start > 0) {
				// Nothing left after the part we have: the file is already whole.
				return target;
			}
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? start : 0;
			long length = conn.getContentLengthLong();
			long total = length < 0 ? -1 : current + length;
			File parent = target.getParentFile();
			if (parent != null && !parent.isDirectory()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buffer = new byte[8192];
				long last = 0;
				int n;
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - last >= LOADING_INTERVAL_MS) {
						last = now;
						postLoading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			postLoading(total, current);
			return target;
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postLoading(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	/** Runs the report on the main thread unless the download has been cancelled by then. */
	private void post(final Runnable report) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					report.run();
				}
			}
		});
	}
}
