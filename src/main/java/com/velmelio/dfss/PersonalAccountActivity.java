/*
 * Account screen that shows the user's nickname and avatar and lets the user pick a new avatar
 * from the gallery. A picked image is decoded, saved as a PNG to the shared head file, shown at
 * once, and then uploaded on a background thread. A successful upload stores the returned head
 * address and a "newhead" flag in "shared_login". onResume re-reads the nickname and the avatar
 * file each time, so edits made in other screens appear on return.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 个人账户界面：显示头像和昵称，设置头像，进入修改昵称和修改密码。
 */
public class PersonalAccountActivity extends Activity implements OnClickListener {
	/**
	 * Request code that lets onActivityResult recognise the image-picker result.
	 */
	private static final int PICK_HEAD = 1;
	private CircleImageView account_head;
	private TextView account_nick;
	/**
	 * The "shared_login" preferences hold the userid, usernick and userhead values read and
	 * written here.
	 */
	private SharedPreferences preferences;
	// 用户本地头像文件，与 AppUtils.getSDHeadBitmap 读取的是同一个文件
	private File headFile = new File(Environment.getExternalStorageDirectory()
			+ "/dfss/data/head.png");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_account);
		preferences = getSharedPreferences("shared_login", MODE_PRIVATE);
		account_head = (CircleImageView) findViewById(R.id.account_head);
		account_nick = (TextView) findViewById(R.id.account_nick);
		((LinearLayout) findViewById(R.id.account_back)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_account_head)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_account_nick)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_account_pwd)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_back:
			finish();
			break;
		case R.id.layout_account_head:// 从相册选择新头像
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_HEAD);
			break;
		case R.id.layout_account_nick:
			Intent nick = new Intent(this, ChangeNickActivity.class);
			// The current nickname is passed along so the edit screen can start from it.
			nick.putExtra("usernick", preferences.getString("usernick", ""));
			startActivity(nick);
			break;
		case R.id.layout_account_pwd:
			startActivity(new Intent(this, ChangePwd1Activity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, a cancelled picker, and a missing intent are all ignored.
		if (requestCode != PICK_HEAD || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// If decodeStream cannot read the image it returns null, and the compress call then
			// throws; the catch shows the failure toast and the upload is skipped.
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap head = BitmapFactory.decodeStream(in);
			in.close();
			// Creates the data folder on first use; without it, opening the output stream would
			// fail.
			headFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(headFile);
			head.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The new avatar is shown before the upload finishes, so it stays visible even if the
			// upload later fails.
			account_head.setImageBitmap(head);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "头像读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The upload starts only after the file has been written, because it sends the same file.
		final String userid = preferences.getString("userid", "");
		// 上传头像，服务器返回新的头像地址
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = ServerConnection.UpdateHead(userid, headFile);
				boolean ok = false;
				try {
					JSONObject object = new JSONObject(result);
					// "success" is compared as a string, and "data" holds a JSON string that has
					// to be parsed a second time to reach "userhead".
					if (object.getString("success").equals("true")) {
						String userhead = new JSONObject(object.getString("data")).getString("userhead");
						preferences.edit().putString("userhead", userhead)
								.putBoolean("newhead", true).commit();
						ok = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The inner Runnable can only capture a final variable, so the result is copied
				// into one.
				final boolean success = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PersonalAccountActivity.this,
								success ? "头像修改成功" : "头像上传失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Re-read on every resume, so a nickname changed in ChangeNickActivity shows when the user
		// comes back.
		account_nick.setText(preferences.getString("usernick", ""));
		Bitmap head = AppUtils.getSDHeadBitmap();
		// With no saved head file, the bundled default avatar is shown instead.
		account_head.setImageBitmap(head != null ? head
				: BitmapFactory.decodeResource(getResources(), R.drawable.p_head));
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
