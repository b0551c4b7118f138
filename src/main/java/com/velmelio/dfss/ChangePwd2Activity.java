/*
 * Second step of the password change. It shows the phone number passed from ChangePwd1Activity,
 * lets the user request a verification code for that number and area, and forwards the phone, the
 * typed code and the area to ChangePwd3Activity. The code is not checked here; it travels on with
 * the new password to the last step. A countdown timer held in timeCount locks the code button
 * between requests.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;

public class ChangePwd2Activity extends Activity implements OnClickListener{

	private LinearLayout changepwd2_back;
	private EditText edit_code;
	private Button btn_code;
	private Button btn_next2;
	private TextView text_phone;
	private String user_phone;
	private String area;
	private TimeCount timeCount;// 验证码倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd2);
		changepwd2_back = (LinearLayout) findViewById(R.id.changepwd2_back);
		text_phone = (TextView) findViewById(R.id.text_phone);
		edit_code = (EditText) findViewById(R.id.edit_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_next2 = (Button) findViewById(R.id.btn_next2);
		changepwd2_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_next2.setOnClickListener(this);
		btn_next2.setEnabled(false);// 设置按钮不可点击
		// 拿到intent传过来的数据
		Intent intent = getIntent();
		// The "phone" and "area" extras from the first step are passed on unchanged, under the
		// keys "user_phone" and "area".
		user_phone = intent.getStringExtra("phone");
		area = intent.getStringExtra("area");
		text_phone.setText(user_phone);
		edit_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(edit_code.getText().length()>0){
					btn_next2.setEnabled(true);
					btn_next2.setBackgroundResource(R.drawable.changepwd_selector);
				}else{
					btn_next2.setEnabled(false);
					btn_next2.setBackgroundResource(R.drawable.changepwd_noclick);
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
		case R.id.changepwd2_back:
			// 返回上一页面
			finish();
			break;
		// The timer runs 60000 ms in 1000 ms steps, so the button label counts down by whole
		// seconds until onFinish makes it clickable again.
		case R.id.btn_code:
			//设置倒计时
			timeCount = new TimeCount(60000, 1000);
			timeCount.start();
			//发送验证码
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The request runs off the UI thread and its reply is not read, so a failed
					// send only shows up as a code that never arrives.
					ServerConnection.GetCode(text_phone.getText().toString(), area);
				}
			}).start();
			break;
		case R.id.btn_next2:
			Intent intent = new Intent();
			intent.setClass(ChangePwd2Activity.this, ChangePwd3Activity.class);
			// 设置欲传值的键值对
			intent.putExtra("user_phone", user_phone);
			intent.putExtra("code", edit_code.getText().toString());
			intent.putExtra("area", area);
			// 切换页面
			startActivity(intent);
			// 关闭该页面
			finish();
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so it updates no views of a closed one.
		if (timeCount != null)
			timeCount.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Drives the code button: each tick blocks clicks and shows the whole seconds left. For
	 * example, millisUntilFinished 42500 gives 42500/1000 = 42, shown as "42秒". onFinish restores
	 * clicks with the retry label.
	 */
	class TimeCount extends CountDownTimer  {  
	    public TimeCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
	    }  
	    @Override    
	    public void onFinish() {//计时完毕时触发    
	    	btn_code.setText("重新获取");  
	    	btn_code.setClickable(true);  
	    }  
	    @Override    
	    public void onTick(long millisUntilFinished){//计时过程显示    
	    	btn_code.setClickable(false);
	    	btn_code.setText(millisUntilFinished /1000 +"秒");  
	    }  
	}  
}
