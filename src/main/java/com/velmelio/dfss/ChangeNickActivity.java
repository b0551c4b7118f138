/*
 * Lets the signed-in user edit their nickname. The field is prefilled from the "usernick" intent
 * extra, and a text watcher keeps the submit button enabled only while the field holds text.
 * Submitting sends the new name, with the userid stored in the "shared_login" preferences, to the
 * server on a worker thread. The reply's "success" field is then checked on the UI thread, where
 * success stores the name locally and returns to MainActivity.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickActivity extends Activity implements OnClickListener{

	private EditText edit_nick;
	private ImageView clear_nick;
	private Button btn_nick;
	private LinearLayout changenick_back;
	private String usernick = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_nick);
		edit_nick = (EditText) findViewById(R.id.edit_nick);
		clear_nick = (ImageView) findViewById(R.id.clear_nick);
		btn_nick = (Button) findViewById(R.id.btn_nick);
		changenick_back = (LinearLayout) findViewById(R.id.changenick_back);
		//设置监听事件
		clear_nick.setOnClickListener(this);
		changenick_back.setOnClickListener(this);
		btn_nick.setOnClickListener(this);
		//设置按钮不可点击
		btn_nick.setEnabled(false);
		// Any non-empty text, even spaces only, enables the button and swaps in the clickable
		// background, and emptying the field disables it again, so the blank check at submit time
		// is still needed.
		edit_nick.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(edit_nick.getText().length()>0){
					btn_nick.setEnabled(true);
					btn_nick.setBackgroundResource(R.drawable.changepwd_selector);
				}else{
					btn_nick.setEnabled(false);
					btn_nick.setBackgroundResource(R.drawable.changepwd_noclick);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		Intent intent = getIntent();
		usernick = intent.getStringExtra("usernick");
		// The watcher is attached before this call, so a non-empty prefilled nickname enables the
		// button at once.
		edit_nick.setText(usernick);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changenick_back:
			// 返回上一页面
			finish();
			break;
		case R.id.clear_nick:
			edit_nick.getText().clear();
			break;
		case R.id.btn_nick:
			//判断用户名是否为空
			SharedPreferences preferences = getSharedPreferences("shared_login", Context.MODE_PRIVATE);
			final String userid = preferences.getString("userid", "");
			final String nick = edit_nick.getText().toString();
			// Only plain spaces are stripped before the test, so "   " is refused with the
			// empty-name dialog.
			if(nick.replace(" ", "").equals("")){
				AppUtils.showDialog(ChangeNickActivity.this, "用户名不能为空");
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					 String result = ServerConnection.UpdateNick(nick, userid);
					 System.out.println(result);
					 try {
						// A reply that is not JSON or has no "success" key raises JSONException
						// and ends in the failure toast in the catch block.
						final String getresult = new JSONObject(result).getString("success");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							// The value must be the string "true". The new nickname goes into the
							// "usernick" preference only after this confirmation, so the local
							// copy never runs ahead of the server.
							if(getresult.equals("true")){
								//把用户名写到共享参数
								preferences.edit().putString("usernick", nick).commit();
								Toast.makeText(ChangeNickActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(ChangeNickActivity.this, MainActivity.class);
								//任务栈，已打开mainActivity的情况下，清空上面的所有Activity，重用同一个MainActivity
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("flag", 2);
								startActivity(intent);
								finish();
							}else{
								Toast.makeText(ChangeNickActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
							}
								
							}
						});
						
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChangeNickActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
			
			break;
		}
		
	}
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
