/*
 * Last step of the password change. It takes the old password, a new password and its
 * confirmation, and sends them to the server with the phone, verification code and area handed
 * over from ChangePwd2Activity, plus the userid from the "shared_login" preferences. Length and
 * match checks run on the UI thread and report problems through showDialog. The server call runs
 * on a worker thread, and its JSON reply is handled back on the UI thread. A confirmed change
 * clears the stored login data and opens LoginActivity, so the user signs in again with the new
 * password.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd3Activity extends Activity implements OnClickListener {

	private Button btn_next3;
	private EditText edit_pwd1;
	private EditText edit_pwd2;
	private EditText edit_oldpwd;
	private LinearLayout changepwd3_back;
	private String user_phone;
	private String code;
	private ImageView clear_pwd1;
	private ImageView clear_pwd2;
	private ImageView clear_oldpwd;
	private String area = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd3);
		changepwd3_back = (LinearLayout) findViewById(R.id.changepwd3_back);
		edit_pwd1 = (EditText) findViewById(R.id.edit_pwd1);
		edit_pwd2 = (EditText) findViewById(R.id.edit_pwd2);
		edit_oldpwd = (EditText) findViewById(R.id.edit_pwdold);
		clear_oldpwd = (ImageView) findViewById(R.id.clear_oldpwd);
		clear_pwd1 = (ImageView) findViewById(R.id.clear_pwd1);
		clear_pwd2 = (ImageView) findViewById(R.id.clear_pwd2);
		btn_next3 = (Button) findViewById(R.id.btn_next3);
		changepwd3_back.setOnClickListener(this);
		clear_pwd1.setOnClickListener(this);
		clear_pwd2.setOnClickListener(this);
		clear_oldpwd.setOnClickListener(this);
		btn_next3.setOnClickListener(this);
		btn_next3.setEnabled(false);// 设置按钮不可点击
		// 拿到intent传过来的数据
		Intent intent = getIntent();
		user_phone = intent.getStringExtra("user_phone");
		code = intent.getStringExtra("code");
		area = intent.getStringExtra("area");
		// Only the confirmation field drives the button, so it becomes usable as soon as that
		// field has text, whatever the other two hold.
		edit_pwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(edit_pwd2.getText().length()>0){
					btn_next3.setEnabled(true);
					btn_next3.setBackgroundResource(R.drawable.changepwd_selector);
				}else{
					btn_next3.setEnabled(false);
					btn_next3.setBackgroundResource(R.drawable.changepwd_noclick);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd3_back:
			// 返回上一页面
			finish();
			break;
		case R.id.clear_oldpwd:
			edit_oldpwd.getText().clear();
			break;
		case R.id.clear_pwd1:
			edit_pwd1.getText().clear();
			break;
		case R.id.clear_pwd2:
			edit_pwd2.getText().clear();
			break;
		case R.id.btn_next3:
			// 获得输入框内数据
			final String newPwd = edit_pwd1.getText().toString();
			final String confirmPwd = edit_pwd2.getText().toString();
			final String oldpwd = edit_oldpwd.getText().toString();
			SharedPreferences preferences = getSharedPreferences("shared_login", Context.MODE_PRIVATE);
			final String userid = preferences.getString("userid", "");
			String ciphertext = null;
			// The checks run in order: new length, confirm length, then equality, and the first
			// failure picks the message. Lengths 6 to 16 inclusive pass, so "abc12" (5 characters)
			// is refused as a new password, and so is a 17-character one.
			if(newPwd.length()>=6 && newPwd.length()<=16){
				if(confirmPwd.length()>=6 && confirmPwd.length()<=16){
					if(newPwd.equals(confirmPwd)){
						// The server call runs off the UI thread. The old password gets no local
						// check here, and ciphertext is passed as null.
						new Thread(new Runnable() {
							@Override
							public void run() {
								//修改密码
								String result = ServerConnection.UpdatePassword(ciphertext, newPwd, oldpwd, user_phone, userid, code, area);
								System.out.println("============================"+result);
								try {
									JSONObject jsonObject = new JSONObject(result);
									final String getresult = jsonObject.getString("success");
									// optString gives an empty string when "msg" is missing, so a
									// failure reply without it shows an empty toast rather than
									// throwing. Only non-JSON text or a missing "success" key
									// reaches the catch.
									final String msg = jsonObject.optString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
										// On success each key is written with its own commit.
										// Storing null for a string removes that key, so the saved
										// user id, pattern, phone and head image are dropped and
										// "login" becomes false.
										if(getresult.equals("true")){
											Toast.makeText(ChangePwd3Activity.this, "修改成功", Toast.LENGTH_SHORT).show();
											//重新登录
											preferences.edit().putBoolean("login", false).commit();
											preferences.edit().putString("userid", null).commit();
											preferences.edit().putString("userpattern", null).commit();
											preferences.edit().putString("phone", null).commit();
											preferences.edit().putString("userhead", null).commit();
											Intent intent = new Intent();
											intent.setClass(ChangePwd3Activity.this, LoginActivity.class);
											// If a LoginActivity is already in the task, the
											// screens above it are closed, so back navigation does
											// not lead into the change flow.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
											
										}else{
											//显示服务器返回的错误信息
											Toast.makeText(ChangePwd3Activity.this, msg, Toast.LENGTH_SHORT).show();
										}
											
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A reply that cannot be parsed is reported to the
											// user as a network problem.
											Toast.makeText(ChangePwd3Activity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}).start();
						
					}else{
						showDialog (ChangePwd3Activity.this, "两次输入密码不同");
					}
				}else{
					showDialog (ChangePwd3Activity.this, "确认密码必须为6至16位");
				}
			}else{
				showDialog (ChangePwd3Activity.this, "新密码必须为6至16位");
			}
			
			break;
		}
	}
	//=========自定义dialog=========//
	public void showDialog (Activity context,String message) {   
	     // Builds an alert titled "系统提示" with the given message. Both of its buttons only dismiss
	     // it, so it informs and changes no state.
	     Dialog dialog=new AlertDialog.Builder(context)   
	        .setTitle("系统提示")   
	        .setMessage(message)   
	        .setNeutralButton("确定", new DialogInterface.OnClickListener() {   
	             @Override   
	             public void onClick(DialogInterface dialog, int whichButton) {   
	                 dialog.dismiss();   
	             }   
	        })   
	        .setPositiveButton("取消",new DialogInterface.OnClickListener(){   
	             @Override    
	             public void onClick(DialogInterface dialog, int whichButton) {   
	             dialog.dismiss();   
	             }   
	         })   
	         .create();//创建按钮弹框   
	    dialog.show();   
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
