/*
 * Shares an edited picture through ShareSDK platforms and offers two device helpers. Each share
 * method fills a ShareParams with fixed text, and for QQ and Qzone also a title and link. It then
 * attaches either a Bitmap or a file path, looks up the platform by its NAME constant and calls
 * share. getAppName uses the package manager taken in the constructor. disconnectCamera passes the
 * Wi-Fi name stored in preferences to WifiAdmin.removeWiFi.
 */
package com.velmelio.dfss.utils;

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
import java.util.HashMap;

/**
 * 处理编辑图片后分享功能
 */
public class EditPhotoShareUtils {

    /**
     * Set once in the constructor and used only by getAppName.
     */
    private PackageManager packageManager = null;

    /**
     * 构造方法，获取包管理器
     */
    public EditPhotoShareUtils(Context context) {

        packageManager = context.getPackageManager();

    }

    /**
     * ShareSDK第三方简单实现
     */
    public void shareToSina(Bitmap bitmap) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("安行智驾为您保驾护航");
        // Weibo receives the bitmap itself, while the other share methods pass a file path.
        sp.setImageData(bitmap);


        //调用微博
        Platform weiBo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weiBo.share(sp);
    }

    /**
     * ShareSDK第三方简单实现
     */
    public void shareToQQ(File fileImg) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("疲劳预警");
        sp.setTitleUrl("http://www.app-site.example");
        sp.setText("安行智驾为您保驾护航");
        // File.toString gives the path as the File was built, so a relative File yields a relative
        // path here.
        sp.setImagePath(fileImg.toString());


        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(sp);

        // All three callbacks are empty, so completion, errors and cancels produce no action.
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
     * ShareSDK第三方简单实现
     */
    public void shareToWeChat(File fileImg) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("安行智驾为您保驾护航");
        sp.setImagePath(fileImg.toString());

        //调用微信
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        weChat.share(sp);
    }

    /**
     * ShareSDK第三方简单实现
     */
    public void shareToFriends(File fileImg) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("安行智驾为您保驾护航");
        sp.setImagePath(fileImg.toString());

        //调用微信朋友圈
        Platform weChatFriend = ShareSDK.getPlatform(WechatMoments.NAME);
        weChatFriend.share(sp);
    }

    /**
     * ShareSDK第三方简单实现
     */
    public void shareToQzone(File fileImg) {

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("疲劳预警");
        sp.setTitleUrl("http://www.app-site.example");
        sp.setText("安行智驾为您保驾护航");
        sp.setImagePath(fileImg.toString());

        //调用QQ空间
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.share(sp);
    }


    /**
     * 获取应用信息
     */
    public String getAppName(String packname) {
        String appName = null;
        try {

            // Flag 0 asks for no extra metadata. An unknown package throws NameNotFoundException,
            // which is caught below.
            ApplicationInfo info = packageManager.getApplicationInfo(packname, 0);
            appName = info.loadLabel(packageManager).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers get the literal "error" instead of null for a package that isn't installed.
            appName = "error";
        }

        return appName;
    }


    /*
     * 断开连接
     */
    public void disconnectCamera(Context context) {

        WifiAdmin wifiAdmin = new WifiAdmin(context);

        SharedPreferences preferences = context.getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
        // Falls back to "xCamera" when nothing was saved under "wifiName" in the "ChangeWiFi"
        // preferences.
        String wifiNameStr = preferences.getString("wifiName", "xCamera");

        wifiAdmin.removeWiFi(wifiNameStr);

    }


}
