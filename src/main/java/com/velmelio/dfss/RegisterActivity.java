/*
 * Runs the sign-up screen. On creation it posts a message from a worker thread to the main thread,
 * which disconnects a connected camera and switches WiFi back on or re-enables a saved network. It
 * also sets a default dialling area from the device language. The SMS-code button and the register
 * button each validate input, then call ServerConnection on a worker thread and report back
 * through runOnUiThread. Registration needs the agreement box ticked, the area chosen here or
 * returned by the country picker, and a JSON reply whose "success" is "true"; success opens
 * LoginActivity and closes this screen.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.WifiAdmin;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity  extends Activity implements View.OnClickListener{
	private static final String TAG=RegisterActivity.class.getSimpleName();
	private LinearLayout layout_register_back;
	private EditText reg_personal,reg_phone,reg_code,reg_pwd;
	private Button btn_getcode,btn_register;
	private CheckBox reg_check;// 同意用户协议
	private TextView user_protocol;//用户协议
	private TextView text_country_name;//显示选择的国家名和区号
	private RelativeLayout select_country;//点击跳转到选择国家和区号界面
	/**
	 * Runs on the main thread, where the activity was created, so the camera and WiFi work started
	 * from the worker thread below happens there.
	 */
	private Handler disHandler;
	/**
	 * Dialling prefix sent with the phone number; an empty value means no country is chosen, and
	 * both buttons refuse to proceed until it is set.
	 */
	private String area="";
	private TimeCount time;//验证码倒计时
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		//注册返回按钮
	    layout_register_back=(LinearLayout)findViewById(R.id.layout_register_back);
		reg_personal=(EditText)findViewById(R.id.reg_personal);
		reg_phone=(EditText)findViewById(R.id.reg_phone);
		reg_code=(EditText)findViewById(R.id.reg_code);
		reg_pwd=(EditText)findViewById(R.id.reg_pwd);
		btn_getcode=(Button)findViewById(R.id.btn_getcode);// 获取短信验证码
		btn_register=(Button)findViewById(R.id.btn_register);//注册按钮
		reg_check=(CheckBox)findViewById(R.id.reg_check);
		user_protocol=(TextView)findViewById(R.id.user_protocol);
		select_country=(RelativeLayout)findViewById(R.id.select_country);
		text_country_name=(TextView)findViewById(R.id.text_country_name);
		
		layout_register_back.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		btn_register.setOnClickListener(this);	
		user_protocol.setOnClickListener(this);
		select_country.setOnClickListener(this);
		
		// Starts disabled because the checkbox begins unticked; only the listener below turns it
		// on.
		btn_register.setEnabled(false);//直接将注册按钮不可用
		// 监听CheckBox按钮
		reg_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {// 同意用户协议后注册按钮可用
					btn_register.setEnabled(true);
					btn_register.setBackgroundResource(R.drawable.changepwd_selector);
				} else {
					btn_register.setEnabled(false);
					btn_register.setBackgroundResource(R.drawable.changepwd_noclick);
				}
			}
		});
		
		disHandler = new Handler(){
			// msg.what is not inspected, so any message triggers the same camera disconnect and
			// WiFi restore.
			public void handleMessage(android.os.Message msg){
				//断开视频连接
				if (LocationService.getInstance().getCameraConnected()) {
					AppUtils.disConnectCamera(RegisterActivity.this);
				}
				WifiAdmin wifiAdmin = new WifiAdmin(RegisterActivity.this);
				boolean isWiFiActive = wifiAdmin.isWiFiEnable();
				if (!isWiFiActive) 
        		{
					wifiAdmin.openWiFi();
        		}
				else 
				{
					SharedPreferences settings = getSharedPreferences(
							"ChangeWiFi", MODE_PRIVATE);
					// Reads a network id stored under "connectWiFiID" in the "ChangeWiFi"
					// preferences, falling back to 0 when none was saved.
					int netWorkID = settings.getInt("connectWiFiID", 0);
					wifiAdmin.enableNetWork(netWorkID);
				}
			}
		};
		//子线程给主线程发送消息，主线程在Handler中断开摄像头连接并恢复WiFi
		new Thread(new Runnable(){
			public void run(){
				Message message = new Message();
                message.what = 1;
                disHandler.sendMessage(message);
			}
		}).start();
		
		//判断是否为中文环境，从而默认设置号码区号以及国家名称
		String local=AppUtils.getLocalLanguage(this);
		
		Log.d(TAG, "语言环境代码："+local);
		// Only the exact code "zh" selects the default; any other language leaves area empty, so
		// the user must pick a country first.
		if(local.equals("zh")){
			text_country_name.setTextColor(Color.parseColor("#c8dadf"));
			text_country_name.setText("+86	"+"中国");
			area = "+86";
		}else{
			text_country_name.setTextColor(Color.parseColor("#717171"));
			text_country_name.setText("请选择国家/地区");
			area = "";
		}
		
	
	    
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any result returned with RESULT_OK is read as a
		// country choice from its "countryName" and "countryNum" extras.
		if(resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			String countryName=bundle.getString("countryName");
			String countryNum=bundle.getString("countryNum");
			area = countryNum;
			text_country_name.setTextColor(Color.parseColor("#c8dadf"));
			text_country_name.setText(countryNum+"	"+countryName);
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_register_back://返回按钮
			finish();
			break;
		case R.id.select_country://点击选择国家
			Intent intent=new Intent();
			intent.setClass(this, SelectCountryActivity.class);
			// The chosen country comes back through onActivityResult above.
			startActivityForResult(intent, 12);
			break;
		case R.id.btn_getcode://获取验证码
			// Checks run in order (area, phone format, network), and the first failure stops the
			// request before the countdown starts.
			if(area.equals("")){
				showDialog(this, "请选择国家和地区");
			}else{
				if(!AppUtils.isPhoneNumber(reg_phone.getText().toString())){
					AppUtils.showDialog(this, "请输入正确的手机号");
					return;
				}
				if(!AppUtils.isNetworkAvailable(this)){
					Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				// The 60 s countdown starts before the server answers, so the button is locked
				// even when the request later fails.
				time = new TimeCount(60000, 1000);//构造CountDownTimer对象  
				time.start();//开始计时
				new Thread(new Runnable(){
					public void run() {
						//先获取验证码
						String result=ServerConnection.GetCode(reg_phone.getText().toString(),area);
						
						// Only the "exception" reply is reported; any other reply is not examined
						// here.
						if(result.equals("exception")){	
							runOnUiThread(new Runnable(){
								public void run() {
									Toast.makeText(RegisterActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
								}
								
							});
						}
					}
				}).start();
				
			}
			break;
		case R.id.user_protocol:
			startActivity(new Intent(RegisterActivity.this, AppPrivacyActivity.class));
			break;
		case R.id.btn_register://注册按钮
			//输入判断
			if(reg_personal.getText().toString().equals("")){
				showDialog(this, "请输入用户名称");
			}else if(area.equals("")){
				showDialog(this, "请选择国家和地区");
			}else if(reg_phone.getText().toString().equals("")){
				showDialog(this, "请输入手机号");
			}else if(reg_phone.getText().toString().length()<11){
				showDialog(this, "请输入正确的手机号");
			}else if(reg_code.getText().toString().equals("")){
				showDialog(this, "请输入验证码");
			}else if(reg_pwd.getText().toString().equals("")){
				showDialog(this, "请输入密码");
			}else if((reg_pwd.getText().toString().length()<6)||(reg_pwd.getText().toString().length()>16)){
				showDialog(this, "密码为6-16位");
			}else{
				if(!AppUtils.isNetworkAvailable(this)){
					Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable(){
					public void run() {
						// The fields are read again on the worker thread, so edits made after the
						// tap but before this runs are what gets sent.
						String phone=reg_phone.getText().toString();
						String code=reg_code.getText().toString();
						String pwd = reg_pwd.getText().toString();
						String nick = reg_personal.getText().toString();
						//提交注册信息
						String result=ServerConnection.Register(phone, pwd, area, code, nick);	
						if(result.equals("exception")){	
							runOnUiThread(new Runnable(){
								public void run() {
									Toast.makeText(RegisterActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
								}
								
							});
						}else{
							String getResult, msg;
							JSONObject jsonObject;
							try {	
								jsonObject = new JSONObject(result);
								// "success" is compared as the string "true". A missing "success"
								// key, or a reply that is not JSON, throws and lands in the catch,
								// which reports a network failure.
								getResult = jsonObject.getString("success");
								// optString gives an empty string when "msg" is absent, so a
								// failed reply without a message shows an empty toast.
								msg = jsonObject.optString("msg");
								runOnUiThread(new Runnable(){
									public void run() {
										if(getResult.equals("true")){
											Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
											startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
											finish();
										}else{
											Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
										}
									}
								});
							
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable(){
									public void run() {
										Toast.makeText(RegisterActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
									}
								});
							}					
						}
					}
				}).start();
			}	
		break;
	 
		}
		
	}
	
	/**
	 * Drives the SMS-code button text. A tick with 42 300 ms left shows "42秒", because the integer
	 * division drops the fraction.
	 */
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }

        @Override
        public void onFinish() {//计时完毕时触发  
        	btn_getcode.setText("重新发送");
        	btn_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程显示  
        	// Sets clickability rather than enabled state, so the button looks unchanged apart
        	// from its text while locked.
        	btn_getcode.setClickable(false);
        	btn_getcode.setText(millisUntilFinished /1000 + "秒");
        }
    }
	
	/**
	 * Shows a simple prompt used by the validation checks; both buttons only dismiss it.
	 */
	public void showDialog(Activity context,String message){   
        Dialog dialog = new AlertDialog.Builder(context)  
        .setTitle("系统提示")
        .setMessage(message)
        .setNeutralButton("确定", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
                dialog.dismiss();  
            }  
        })  
        .setPositiveButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            	dialog.dismiss();  
            }  
        })      
           
        .create();//创建对话框  
        dialog.show();   
    }  

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to the JPush SDK; onPause below does the same for pausing.
		JPushInterface.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, so it updates no views of a closed one.
		if (time != null)
			time.cancel();
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}	
}
