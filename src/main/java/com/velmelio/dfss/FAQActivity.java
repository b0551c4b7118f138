/*
 * Loads the FAQ list from the server on a background thread and shows it as two-line rows of
 * question and answer. onCreate reads the stored user id, requests the FAQ JSON with it, and turns
 * each element of its "data" array into a map keyed "question" and "answer". The finished list is
 * handed back to the UI thread, which either shows it or shows the empty-list reminder. onResume
 * and onPause only forward the lifecycle to JPush.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题：从服务器获取问题和解答并列出。
 */
public class FAQActivity extends Activity {
	private ListView faq_list;
	private TextView faq_remind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq);
		faq_list = (ListView) findViewById(R.id.faq_list);
		faq_remind = (TextView) findViewById(R.id.faq_remind);
		((LinearLayout) findViewById(R.id.faq_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Captured as a final local so the worker thread can use it; when no user is logged in,
		// the empty-string default is sent.
		final String userid = getSharedPreferences("shared_login", MODE_PRIVATE).getString("userid", "");
		// The network request runs off the main thread, and the views are only touched later
		// inside runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Map<String, String>> faqs = new ArrayList<Map<String, String>>();
				// If the request or the JSON parsing throws, the exception is printed and the
				// entries added before the failure are kept.
				try {
					JSONArray data = new JSONObject(ServerConnection.GetFaq(userid)).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						Map<String, String> faq = new HashMap<String, String>();
						faq.put("question", data.getJSONObject(i).getString("question"));
						faq.put("answer", data.getJSONObject(i).getString("answer"));
						faqs.add(faq);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The reminder shows for an empty list, which also covers a failure before
						// the first entry was parsed.
						faq_remind.setVisibility(faqs.isEmpty() ? View.VISIBLE : View.GONE);
						faq_list.setAdapter(new SimpleAdapter(FAQActivity.this, faqs,
								android.R.layout.simple_list_item_2, new String[] { "question", "answer" },
								new int[] { android.R.id.text1, android.R.id.text2 }));
					}
				});
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about each resume and pause so that it can track this screen's lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
