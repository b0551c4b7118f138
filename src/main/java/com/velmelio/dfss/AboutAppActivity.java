/*
 * Shows an about screen with four tappable rows and, when it can, asks the server whether a newer
 * app version exists. onCreate reads the installed version name and the stored user id. It then
 * either posts message 1 at once (camera connected or no network) or starts getAppVersion, whose
 * worker thread fills the server fields and posts message 0 or 1. The handler writes the version
 * status into content[2], rebuilds the list rows and sets the adapter. onItemClick maps row
 * positions to the dialer, the web site, the update screen (only after a newer version was found)
 * and the privacy screen.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.MobileNetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是实现关于该应用的功能 AboutAppActivity
 */
public class AboutAppActivity extends Activity implements AdapterView.OnItemClickListener {
	private LinearLayout about_back;
	private TextView text_version;
	private ListView list_about;
	/**
	 * title and content are parallel arrays of length four, and index i becomes list row i, which
	 * onItemClick relies on. Only content[2] is rewritten, by the handler, to hold the version
	 * status.
	 */
	private String[] title = {"服务热线","官方网站","检测最新版本","使用条款和隐私策略"};
	private String[] content= {"400-000-0000","www.dashcam-maker.example","",""};
	private int image= R.drawable.arrow_right;
	private String app_version=null;
	private String userid=null;
	private String server_version;
	private String appcontent;
	private String appurl;
	private Handler handler=null;
	/**
	 * Becomes true only when the server version is found newer, and it gates the update row in
	 * onItemClick.
	 */
	private boolean isenable=false;
	private boolean networkConnect=false;
	private boolean isconnect=false;
	private List<Map<String, Object>> listItems=null;
	SharedPreferences preference=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_about_app);
		about_back = (LinearLayout)findViewById(R.id.about_back);
		text_version=(TextView)findViewById(R.id.text_version);
		list_about=(ListView)findViewById(R.id.list_about);
		PackageInfo packageInfo = null;
		PackageManager pm = getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		app_version=packageInfo.versionName;
		text_version.setText("版本号"+app_version);
		preference=getSharedPreferences("shared_login",Context.MODE_PRIVATE);
		userid=preference.getString("userid","");
		about_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// It is created on the main thread without a looper argument, so it is bound to the main
		// looper. Messages posted from the worker thread in getAppVersion are therefore handled on
		// the UI thread, where views may be changed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
					case 0:
						// Versions are compared part by part as integers, major part first. For
						// example, local 2.0.0 against server 1.9.9 stops at the first branch (2 >
						// 1), and 1.3.0 against 1.2.9 takes the second. 1.2.3 against 1.2.3 takes
						// the third, since an equal patch number counts as up to date, and 1.2.3
						// against 1.2.5 falls through to the else branch.
						String[] local_str=app_version.split("\\.");
						String[] server_str=server_version.split("\\.");
						if (Integer.parseInt(local_str[0])>Integer.parseInt(server_str[0])){
							content[2]="当前已是最新版本";
							listItems = new ArrayList<Map<String, Object>>();
							for (int i=0;i<title.length;i++){
								Map<String, Object> listItem = new HashMap<String, Object>();
								listItem.put("title", title[i]);
								listItem.put("content", content[i]);
								listItem.put("image", image);
								listItems.add(listItem);
							}
						}else if ((Integer.parseInt(local_str[0])==Integer.parseInt(server_str[0]))&&
								(Integer.parseInt(local_str[1])>Integer.parseInt(server_str[1]))){
							content[2]="当前已是最新版本";
							listItems = new ArrayList<Map<String, Object>>();
							for (int i=0;i<title.length;i++){
								Map<String, Object> listItem = new HashMap<String, Object>();
								listItem.put("title", title[i]);
								listItem.put("content", content[i]);
								listItem.put("image", image);
								listItems.add(listItem);
							}
						}else if ((Integer.parseInt(local_str[0])==Integer.parseInt(server_str[0]))&&
								(Integer.parseInt(local_str[1])==Integer.parseInt(server_str[1]))&&
								(Integer.parseInt(local_str[2])>=Integer.parseInt(server_str[2]))){
							content[2]="当前已是最新版本";
							listItems = new ArrayList<Map<String, Object>>();
							for (int i=0;i<title.length;i++){
								Map<String, Object> listItem = new HashMap<String, Object>();
								listItem.put("title", title[i]);
								listItem.put("content", content[i]);
								listItem.put("image", image);
								listItems.add(listItem);
							}
						}else {
							content[2]="有新版本可以更新";
							listItems = new ArrayList<Map<String, Object>>();
							for (int i=0;i<title.length;i++){
								Map<String, Object> listItem = new HashMap<String, Object>();
								listItem.put("title", title[i]);
								listItem.put("content", content[i]);
								listItem.put("image", image);
								listItems.add(listItem);
							}
							// Only this branch enables the update row; it stays false in every
							// other case, including message 1.
							isenable=true;
						}
						break;
					case 1:
						// Message 1 is sent when the camera is connected, when there is no
						// network, or when the server reports failure or its reply can't be read.
						// The row then just shows the installed version.
						content[2]="当前版本" + app_version;
						listItems = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < title.length; i++) {
							Map<String, Object> listItem = new HashMap<String, Object>();
							listItem.put("title", title[i]);
							listItem.put("content", content[i]);
							listItem.put("image", image);
							listItems.add(listItem);
						}
						break;
				}
				// Runs after either case. The keys title, content and image map in order to the
				// row layout's three view ids, and the click listener is set again each time the
				// adapter is replaced.
				SimpleAdapter simpleAdapter=new SimpleAdapter(AboutAppActivity.this,listItems,
						R.layout.device_item1,new String[]{"title","content","image"},
						new int[]{R.id.text_machine,R.id.text_machinename,R.id.image_machine});
				list_about.setAdapter(simpleAdapter);
				list_about.setOnItemClickListener(AboutAppActivity.this);
			}
		};
		networkConnect= AppUtils.isNetworkAvailable(this);
		isconnect= LocationService.getInstance().getCameraConnected();
		// The camera check comes first, so with a camera connected no server request is made even
		// when a network is available.
		if(isconnect){//相机连接不需要网络
			Message message=new Message();
			message.what=1;
			handler.sendMessage(message);
		}else if(MobileNetWorkUtils.isNetworkAvailable(this)){//要想检测最新版本需要网络连接
			getAppVersion();
		}else{//没有网络也没有连接相机
			Message message=new Message();
			message.what=1;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (position){
			case 0://服务热线
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Intent intentPhone=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				startActivity(intentPhone);
				break;
			case 1://官方网站
				Uri uri=Uri.parse("http://www.dashcam-maker.example");
				Intent intentView=new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intentView);
				break;
			case 2://检测最新版本
				// Without a newer version the tap does nothing. The extras carry the three values
				// that getAppVersion stored.
				if(isenable){
					Intent intent=new Intent();
					intent.putExtra("server_version",server_version);
					intent.putExtra("appcontent",appcontent);
					intent.putExtra("appurl",appurl);
					intent.setClass(AboutAppActivity.this,UpdateAppActivity.class);
					startActivity(intent);
				}
				break;
			case 3://使用条款和隐私策略
				Intent intentprivacy=new Intent(AboutAppActivity.this,AppPrivacyActivity.class);
				startActivity(intentprivacy);
				break;
		}

	}
	/**
	 * 获取应用的版本
	 */
	public void getAppVersion(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the main thread because it waits on a network call made with the
				// stored user id.
				String result= ServerConnection.GetApp(userid);
				try {
					JSONObject jsonObject=new JSONObject(result);
					// getString throws JSONException when a key is missing, so a reply without
					// success or msg also ends in message 1 through the catch block.
					String success=jsonObject.getString("success");
					String msg=jsonObject.getString("msg");
					// When success is not "true", or the reply cannot be parsed, message 1 is
					// sent and the update entry stays disabled.
					if (success.equals("true")){
						// The data field is read as text and parsed again as its own JSON object,
						// which must hold appversion, appcontent and appurl.
						String data=jsonObject.getString("data");
						JSONObject object=new JSONObject(data);
						server_version=object.getString("appversion");
						appcontent=object.getString("appcontent");
						appurl=object.getString("appurl");
						// The three fields are assigned before the message is sent, so the handler
						// and a later row tap see them filled.
						Message message=new Message();
						message.what=0;
						handler.sendMessage(message);
					}else {
						Message message=new Message();
						message.what=1;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message message=new Message();
					message.what=1;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 在onResume方法和onPause方法中分别加入
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
