/*
 * Lists the recordings on the camera's storage in a plain list. If the camera is connected, a
 * CameraConnection requests the file list. The callback splits the reply into names, appends them
 * to mRecordList, and signals handler, which installs an ArrayAdapter over the list on the main
 * thread.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ArrayAdapter;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 录像列表界面
 */
public class SaveRecord extends ListActivity {
	private List<String> mRecordList = new ArrayList<String>();
	private Handler handler = null;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getRecordsFromCamera();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					setListAdapter(new ArrayAdapter<String>(
							SaveRecord.this,
							android.R.layout.simple_list_item_1,
							mRecordList));
				}
			}
		};
	
	}
	
	
	/**
	 * Does nothing when no camera is connected, which leaves the list empty.
	 */
	public void getRecordsFromCamera() {
		if (LocationService.getInstance().getCameraConnected()) {
							CameraConnection mConnection = new CameraConnection(
							new CameraConnection.ResponseHandler() {
								@Override
								public void handleResponse(
										int request_code,
										String response) {
									// 文件列表请求的返回
									if (request_code == CameraConnection.CODE_GET_FILELIST) {
										getRecordsFromResponse(response);
										Message message = new Message();
										message.what = 1;
										// The adapter is set through the handler so that it
										// happens on the main thread that created the handler.
										handler.sendMessage(message);
									}
								}
							}, getBaseContext());	
					mConnection.getFilelist();	
			}
		}
	
	public void getRecordsFromResponse(String string) {
		// The reply joins the names with nothing between them, so it is cut by ".mkv" as
		// SaveRecordActivity does. Entries are appended, so a repeated response adds duplicates
		// instead of replacing the list.
		String[] list = string.split(".mkv");
		mRecordList.addAll(Arrays.asList(list));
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
	
}
