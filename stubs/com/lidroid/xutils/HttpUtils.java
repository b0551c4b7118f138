/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry here serves: a small
 * downloader over HttpURLConnection. download() works on a background thread and reports to its
 * RequestCallBack on the main thread (see HttpHandler).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

	/**
	 * Downloads url into the file target. With autoResume a partial target is continued from its
	 * end (Range request). autoRename, taking the name the server gives, is not done: the app
	 * never asks for it.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, callBack);
		new Thread(handler, "HttpUtils-download").start();
		return handler;
	}
}
