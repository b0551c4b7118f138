/*
 * Shows two video history entries and a back control: the recent-video entry opens
 * SaveRecordActivity, the alarm-video entry does nothing on click, and back finishes this screen.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

/**
 * 展示录像的界面activity_video_history界面的两个按钮，1个是看普通
 * 录像的，1个是看警报录像的。
 */
public class VideoHistoryActivity extends Activity {
	private RelativeLayout recent_video, danger_video;
	private LinearLayout video_history_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_history);
		recent_video = (RelativeLayout)findViewById(R.id.recent_video);
		danger_video = (RelativeLayout)findViewById(R.id.danger_video);
		video_history_back = (LinearLayout)findViewById(R.id.video_history_back);
		
		/**
		 * 最近录像：打开录像列表
		 */

		recent_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The base context is used to build the intent, and this activity stays open, so
				// back from the record list returns here.
				intent.setClass(getBaseContext(), SaveRecordActivity.class);
				startActivity(intent);				
			}
		});
		
		/**
		 * 警报录像：暂无操作
		 */
		
		danger_video.setOnClickListener(new OnClickListener() {
			// The listener is attached but has an empty body, so taps on the alarm entry have no
			// effect.
			@Override
			public void onClick(View v) {
			}
		});
		
		video_history_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports each resume to JPushInterface, paired with the onPause call below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
