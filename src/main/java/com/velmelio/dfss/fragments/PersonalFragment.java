/*
 * Builds the personal page from the "shared_login" preferences. The "login" flag picks either the
 * logged-in layout, with avatar, nickname, settings and device entries, or a layout with login and
 * register buttons. The avatar source depends on network availability, the stored "userhead"
 * address, the camera-connected flag and whether the local head.png exists. A remote download runs
 * on a worker thread and hands its result to a main-thread handler. onResume re-reads the
 * preferences and, when "newhead" is set, downloads the avatar again and clears the flag. It
 * relies on loginset assigned in onCreateView, so onCreateView must run first.
 */
package com.velmelio.dfss.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.dfss.DeviceSetActivity;
import com.velmelio.dfss.LocationService;
import com.velmelio.dfss.LoginActivity;
import com.velmelio.dfss.PersonalAccountActivity;
import com.velmelio.dfss.PersonalSetActivity;
import com.velmelio.dfss.R;
import com.velmelio.dfss.RegisterActivity;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.view.CircleImageView;

import java.io.File;

/**
 * 
* @ClassName: PersonalFragment 
* @Description: 个人界面的布局的fragment类的初始化和布局加载
 */
public class PersonalFragment extends Fragment {
	private Button btn_login;// 登录按钮，点击跳转登录界面
	private Button btn_register;
	private CircleImageView personal_head; // 登录之后的用户头像
	private SharedPreferences preferences;
	private TextView text_username;    // 登录之后显示用户名
	/**
	 * Written by the download threads and read on the main thread only after a message or
	 * runOnUiThread hands control back.
	 */
	private Bitmap bitmap = null;    // Bitmap类型头像
	SharedPreferences loginset;     // 登录信息存储
	boolean login_state;          // 用户登录状态
	private String username = null;   // 用户昵称
	private boolean cameraConnect = false;   // 摄像头连接状态
	// 用户本地头像文件的寻址路径
	private File headFile = new File(Environment.getExternalStorageDirectory()
			+ "/dfss/data/head.png");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取登录状态和用户信息（昵称）
		loginset = getActivity().getSharedPreferences("shared_login", Context.MODE_PRIVATE);
		// 初始化用户登录状态
		login_state = loginset.getBoolean("login", false);
		// 初始化用户昵称
		username = loginset.getString("usernick", "");
		View view;
		// The layout is fixed here for the view's lifetime. The views held in fields are found
		// only in the logged-in branch.
		if (login_state) {
			// 加载布局号
			view = inflater.inflate(R.layout.layout_personal_afterlogin,
					container, false);
			ImageView image_set = (ImageView) view
					.findViewById(R.id.image_set);// 更多设置按钮点击和跳转到新的界面
			personal_head = (CircleImageView) view
					.findViewById(R.id.personal_head);// 获取用户头像[点击之后设置头像（二级界面）]
			ImageView image_device = (ImageView) view
					.findViewById(R.id.image_device);// 获取设备信息[点击之后显示相关信息（二级界面）]
			text_username = (TextView) view.findViewById(R.id.text_username);
			// Read once per view creation, so a camera connecting later does not change the avatar
			// choice until the view is rebuilt.
			cameraConnect = LocationService.getInstance().getCameraConnected();// 获取摄像头连接状态的标志位，进行本地信息的读取
			// 设置handler实现动态设置用户头像
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						text_username.setText(username);
						personal_head.setImageBitmap(bitmap);// 设置用户头像
					} else if (msg.what == 2) {
						personal_head.setImageBitmap(BitmapFactory
								.decodeResource(personal_head.getResources(),
										R.drawable.p_head));// 使用默认头像
						text_username.setText(username);
					}
				}
			};
			preferences = getActivity().getSharedPreferences("shared_login", Context.MODE_PRIVATE);
			// 读取用户头像地址
			final String url = preferences.getString("userhead", null);
			// With network available and a null address, neither avatar nor name is set here. With
			// the bare server root address, only the name is set. Otherwise a connected camera
			// uses the local file when present, and without a camera the local file is used or the
			// image is downloaded.
			if (AppUtils.isNetworkAvailable(getActivity())) {
				if (url != null) {
					// 头像地址为服务器根地址时只显示昵称
					if (url.equals("http://203.0.113.10:8081/AppServer")) {
						if (cameraConnect) {
							text_username.setText(username);
						} else {
							text_username.setText(username);
						}
					} else {// 这个地方是已经登录并且已连接到互联网
						if (cameraConnect)// 已连接摄像头，读取本地头像
						{
							if (headFile.exists()) {// 本地头像存在
								// The file can exist yet fail to decode. A null result then falls
								// back to the bundled p_head image. With a camera connected and no
								// file, the avatar keeps the layout's image.
								if (AppUtils.getSDHeadBitmap() != null) {
									personal_head.setImageBitmap(AppUtils
											.getSDHeadBitmap());
								} else {
									personal_head
											.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.p_head));
								}
							}
							text_username.setText(username);
						} else {
							if (headFile.exists()) {
								if (AppUtils.getSDHeadBitmap() != null) {
									personal_head.setImageBitmap(AppUtils
											.getSDHeadBitmap());
								} else {
									personal_head
											.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.p_head));
								}
								text_username.setText(username);
							} else {
								// The placeholder stays until the worker finishes. Both handler
								// outcomes replace it with the nickname.
								text_username.setText("头像加载中...");
								// 子线程加载图片
								new Thread(new Runnable() {
									@Override
									public void run() {
										bitmap = AppUtils.getHttpBitmap(url);
										if (bitmap != null) {
											Message message = new Message();
											message.what = 1;
											handler.sendMessage(message);
										} else {
											Message message = new Message();
											message.what = 2;
											handler.sendMessage(message);
										}
									}
								}).start();
							}
						}

					}
				}
			} else {// 无网络的应对方案（本地读取）
				// Offline, only the local file or the default image is used. No download is
				// attempted.
				if (headFile.exists()) { // 头像文件存在读取本地的头像
					if (AppUtils.getSDHeadBitmap() != null) {
						personal_head.setImageBitmap(AppUtils
								.getSDHeadBitmap());
					} else {
						personal_head.setImageBitmap(BitmapFactory
								.decodeResource(getResources(), R.drawable.p_head));
					}
				} else {
					personal_head.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.p_head));
					text_username.setText(username);
				}
			}
			image_set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击事件中添加intent
					Intent intent = new Intent(getActivity(),
							PersonalSetActivity.class);
					startActivity(intent);
				}
			});
			// 点击之后跳转到用户信息界面
			personal_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击事件中添加intent
					Intent intent = new Intent(getActivity(),
							PersonalAccountActivity.class);
					startActivity(intent);
				}
			});
			image_device.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击事件中添加intent
					Intent intent = new Intent(getActivity(),
							DeviceSetActivity.class);
					startActivity(intent);
				}
			});

		} else {
			view = inflater
					.inflate(R.layout.layout_personal, container, false);
			btn_login = (Button) view.findViewById(R.id.btn_login);
			btn_register = (Button) view.findViewById(R.id.btn_register);
			// 获取摄像头连接状态
			LocationService.getInstance().getCameraConnected();
			// 登录点击事件
			btn_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击事件中添加intent
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}
			});
			// 注册点击事件
			btn_register.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击事件中添加intent
					Intent intent = new Intent(getActivity(),
							RegisterActivity.class);
					startActivity(intent);
				}
			});
		}

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// 登录或个人信息修改影响到个人界面，立即改变。
		preferences = getActivity().getSharedPreferences("shared_login", Context.MODE_PRIVATE);
		// 取回
		boolean newhead = preferences.getBoolean("newhead", false);
		// loginset was assigned in onCreateView. The login flag is re-read so a login made in
		// another screen is seen on return.
		login_state = loginset.getBoolean("login", false);
		if(login_state) {
			if (AppUtils.isNetworkAvailable(getActivity())) { // 判断网络是否正常连接
				// "newhead" marks an avatar changed elsewhere. Without it, resuming does no
				// network work.
				if (newhead) {
					// 再次获取用户头像
					final String url = preferences.getString("userhead", null);
					if (url != null) {
						// The activity is captured on the main thread before the worker starts, so
						// the worker posts its result through this reference instead of calling
						// getActivity() later.
						final Activity activity = getActivity();
						// 子线程加载图片
						new Thread(new Runnable() {
							@Override
							public void run() {
								bitmap = AppUtils.getHttpBitmap(url);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (bitmap != null) {
											personal_head.setImageBitmap(bitmap);
										} else {
											personal_head
													.setImageBitmap(BitmapFactory
															.decodeResource(
																	personal_head.getResources(),
																	R.drawable.p_head));
											text_username.setText(username);
										}
									}
								});
							}
						}).start();
					}
					// The flag is cleared right after the thread starts, not after it finishes, so
					// a failed download is not retried on the next resume. commit writes
					// synchronously.
					preferences.edit().putBoolean("newhead", false).commit();
				}
			} else {// 无网络的应对方案（本地读取）
				// Offline, only the nickname is refreshed, and the avatar keeps its current image.
				text_username.setText(username);
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
