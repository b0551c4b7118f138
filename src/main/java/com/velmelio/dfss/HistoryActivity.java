/*
 * Shows the time and mileage totals from MainActivity's shared app data. Each number is placed
 * into a localized sentence and colored on its own. The screen only displays; its single action is
 * going back.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class HistoryActivity extends Activity{	
	private TextView his_time ,// 总时长 
			his_mileage;// 总里程
	private LinearLayout layout_history_back;// 返回
	/**
	 * The int casts truncate totals to whole units before they are shown.
	 */
	private int htime = 0,hmileage = 0,hwarn=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);
		his_time = (TextView) findViewById(R.id.his_time);
		his_mileage = (TextView) findViewById(R.id.his_mileage);
		layout_history_back = (LinearLayout) findViewById(R.id.layout_history_back);
		layout_history_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		htime = (int) MainActivity.getAppData().getTotalTime();// 小时
		// Metres become kilometres and the fraction is dropped, e.g. 2999 metres shows as 2.
		hmileage = (int) (MainActivity.getAppData().getTotalMilage() / 1000);// 米换算为公里
		//设置时间
		String sstring2 = String.format(this.getResources().getString(R.string.history2),htime);
        // The color span starts where the number's digits first appear in the formatted sentence
        // and covers as many characters as the number has, e.g. two for 12.
        int wordfirst2=sstring2.indexOf(String.valueOf(htime));
        int wordend2 = wordfirst2 + String.valueOf(htime).length();
        SpannableStringBuilder style2=new SpannableStringBuilder(sstring2); 
        // EXCLUSIVE_INCLUSIVE also colors any text later inserted right after the number.
        style2.setSpan(new ForegroundColorSpan(Color.parseColor("#4F964B")),wordfirst2, wordend2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		his_time.setText(style2);
		
		//设置里程
		String sstring3 = String.format(this.getResources().getString(R.string.history3),hmileage);
        int wordfirst3=sstring3.indexOf(String.valueOf(hmileage));
        int wordend3 = wordfirst3 + String.valueOf(hmileage).length();
        SpannableStringBuilder style3=new SpannableStringBuilder(sstring3); 
        style3.setSpan(new ForegroundColorSpan(Color.parseColor("#4B8796")),wordfirst3, wordend3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		his_mileage.setText(style3);
	}
	
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to JPush in the same way as the password screen.
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
