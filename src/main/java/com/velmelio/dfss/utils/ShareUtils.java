/*
 * Wraps ShareSDK to post a fixed caption plus an image file to Sina Weibo, QQ, WeChat, WeChat
 * Moments and QZone. Each share method builds a ShareParams, gets the platform by name and calls
 * share. The QQ and QZone posts also set a title and a title link. There are also helpers to look
 * up an app label through the PackageManager captured at construction, to pass the saved camera
 * network name to WifiAdmin, to make a PNG file name from the clock, and to write a bitmap to a
 * file as PNG.
 */
package com.velmelio.dfss.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareUtils {

	/*
	 * 提供几种分享（新浪微博，QQ，微信，微信好友，qq空间）
	 */
	private PackageManager packageManager = null;

	public ShareUtils(Context mContext) {

		packageManager = mContext.getPackageManager();

	}

	/**
	 * 分享至新浪微博
	 */
	public void shareToSina(File site) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("行安科技为您保驾护航");

		// The file's path string is passed as the image path, so the file should already exist on
		// storage, for example after savePhoto.
		sp.setImagePath(site.toString());

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.share(sp);
	}

	/**
	 * 分享至qq
	 */
	public void shareToQQ(File site) {

		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setTitle("疲劳预警");
		// QQ and QZone shares carry a title and a title link, which the Weibo and WeChat variants
		// leave unset.
		sp.setTitleUrl("http://www.sharesite.example/Record.aspx?info_lb=647&flag=647");
		sp.setText("行安科技为您保驾护航");

		sp.setImagePath(site.toString());

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.share(sp);

		// The listener is attached after share() has been called, and all three callbacks are
		// empty, so errors, success and cancellation are all ignored here.
		qq.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {

			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {

			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});

	}

	/**
	 * 分享到微信（朋友、朋友圈是两个单独的sdk）
	 */

	public void shareToWeChat(File site) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("行安科技为您保驾护航");

		sp.setImagePath(site.toString());

		Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		weChat.share(sp);
	}

	public void shareToFriends(File site) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("行安科技为您保驾护航");

		sp.setImagePath(site.toString());

		// Despite the method name, this posts to the WechatMoments platform, while shareToWeChat
		// uses the Wechat platform.
		Platform weChatFriend = ShareSDK.getPlatform(WechatMoments.NAME);
		weChatFriend.share(sp);

	}

	public void shareToQzone(File site) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("疲劳预警");
		sp.setTitleUrl("http://www.sharesite.example/Record.aspx?info_lb=647&flag=647");
		sp.setText("行安科技为您保驾护航");

		sp.setImagePath(site.toString());

		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.share(sp);
		

	}

	/**
	 * Returns the label the package manager loads for the package, or the literal "error" when no
	 * such package is installed.
	 */
	public String getAppName(String packname) {
		String appName = "error";
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(packname, 0);
			appName = info.loadLabel(packageManager).toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appName;
	}
	/**
	 * 本方法用于点击share后进行断开连接操作*/
	public void disconnectCamera(Context mContext){
		
		WifiAdmin wifiAdmin = new WifiAdmin(mContext);

		SharedPreferences sharedPreferences = mContext
				.getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);

		// The network name comes from the "ChangeWiFi" preferences, with "xCamera" used when no
		// "wifiName" has been saved.
		String wifiName = sharedPreferences.getString("wifiName", "xCamera");
		wifiAdmin.removeWiFi(wifiName);// 点击后断开连接
	
	
	}

	@SuppressLint("SimpleDateFormat")
	public String getDate(){
		// 按当前时间生成图片文件名
		java.util.Date date = new java.util.Date();

		// The time part uses hyphens, so the resulting name has no colons; ".png" is appended to
		// it.
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

		String imagename = sim.format(date);

		imagename += ".png";		
		return imagename;
		
	}
	
	
    /**
     * Encodes the bitmap as PNG into the file, and the quality value 100 has no effect for this
     * lossless format. Any exception is printed and swallowed, so the caller gets no signal when
     * the write fails.
     */
    public void savePhoto(Bitmap mCameraImage,File site ){

	try {
		FileOutputStream out = new FileOutputStream(site);
		mCameraImage.compress(Bitmap.CompressFormat.PNG, 100, out);

	} catch (Exception e) {
		e.printStackTrace();
	}
     
}
}
