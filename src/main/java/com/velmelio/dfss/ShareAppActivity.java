/*
 * Shows a share screen with the user's nickname, avatar, total driving hours and kilometres, and
 * lets the user share a cropped screenshot of that screen to social platforms. onCreate reads the
 * login preferences and picks the avatar from a local file, a bundled default or a background
 * download whose result comes back through a Handler. It then formats the statistics with coloured
 * numbers and posts a message to a second handler that disconnects the camera and switches Wi-Fi
 * back on. onClick checks that the target app is installed, writes a PNG named by timestamp via
 * takeScreenShot, and hands the file path to a ShareSDK share method. ShareSDK.initSDK runs in
 * onCreate, before any click can reach ShareSDK.getPlatform.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.WifiAdmin;
import com.velmelio.dfss.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareAppActivity extends Activity implements View.OnClickListener {

    private SharedPreferences preferences = null;
    /**
     * Written by the avatar download thread and read by the handler on the main thread when it
     * receives message 1; the handler only reads it after the thread has stored it and sent the
     * message.
     */
    private Bitmap bitmap = null;
    private int time = 0;
    private int mileage = 0;
    private int warn = 0;
    private PackageManager packageManager = null;
    private boolean cameraConnect = false;
    /**
     * Local copy of the avatar; when it exists it is preferred over downloading, whatever the
     * network state.
     */
    private File headFile = new File(Environment.getExternalStorageDirectory() + "/dfss/data/head.png");
    private boolean isCameraConnect = false;
    private Handler disHandler;

    private LinearLayout layout_share_back;
    private ImageView share_wb;
    private ImageView share_qq;
    private ImageView share_wx;
    private ImageView share_pyq;
    private CircleImageView share_head;
    private TextView share_username;
    private TextView share_time;
    private TextView share_mileage;
    private ProgressBar sharebar;
    private LinearLayout bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_app);
        ShareSDK.initSDK(this);

        packageManager = this.getPackageManager();

        layout_share_back = (LinearLayout) findViewById(R.id.layout_share_back);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        share_wb = (ImageView) findViewById(R.id.share_wb);
        share_qq = (ImageView) findViewById(R.id.share_qq);
        share_wx = (ImageView) findViewById(R.id.share_wx);
        share_pyq = (ImageView) findViewById(R.id.share_pyq);
        sharebar = (ProgressBar) findViewById(R.id.sharebar);
        share_head = (CircleImageView) findViewById(R.id.share_head);
        share_username = (TextView) findViewById(R.id.share_username);
        share_time = (TextView) findViewById(R.id.share_time);
        share_mileage = (TextView) findViewById(R.id.share_mileage);

        layout_share_back.setOnClickListener(this);
        share_wb.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        share_wx.setOnClickListener(this);
        share_pyq.setOnClickListener(this);

        // Read once here, so a camera that connects or disconnects later does not change the
        // avatar branch taken below.
        cameraConnect = LocationService.getInstance().getCameraConnected();

        preferences = getSharedPreferences("shared_login", Activity.MODE_PRIVATE);
        final String username = preferences.getString("usernick", "");

        // Created on the main thread, so handleMessage runs there and may touch views even though
        // the download thread sends the messages.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Download succeeded: show the fetched bitmap together with the name, replacing
                // the loading placeholder.
                if (msg.what == 1) {
                    share_username.setText(username);
                    share_head.setImageBitmap(bitmap);
                } else if (msg.what == 2) {
                    // Download failed: only the name replaces the placeholder, and the avatar view
                    // keeps whatever it already shows.
                    share_username.setText(username);
                }
            }
        };

        // A null value means no avatar URL was stored; with a network but no URL, neither the name
        // nor the avatar is set here.
        final String url = preferences.getString("userhead", null);
        if (AppUtils.isNetworkAvailable(this)) {//有网络
            if (url != null) {
                // When the stored URL equals this fixed base address, only the nickname is shown
                // and the avatar view keeps its layout default.
                if (url.equals("http://203.0.113.10:8081/AppServer/")) {
                    if (cameraConnect) {
                        share_username.setText(username);
                    } else {
                        share_username.setText(username);
                    }
                } else {// 用户设置了自己的头像
                    if (cameraConnect) {// 行车记录仪已连接

                        // With the camera connected no download is attempted, so a missing local
                        // file leaves the avatar at its layout default.
                        if (headFile.exists()) {// 存在用户头像文件
                            if (AppUtils.getSDHeadBitmap() != null) {
                                share_head.setImageBitmap(AppUtils.getSDHeadBitmap());
                            } else {// 使用默认头像
                                share_head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.p_head));
                            }
                        }
                        share_username.setText(username);
                    } else {// 行车记录仪未连接
                        if (headFile.exists()) {// 存在用户头像文件
                            if (AppUtils.getSDHeadBitmap() != null) {
                                share_head.setImageBitmap(AppUtils.getSDHeadBitmap());
                            } else {
                                share_head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.p_head));
                            }
                            share_username.setText(username);
                        } else {
                            // Placeholder text shown only while the background download runs; the
                            // handler overwrites it with the nickname in both outcomes.
                            share_username.setText("头像加载中...");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Network I/O must stay off the main thread, hence the
                                    // separate thread; the result is published through the bitmap
                                    // field.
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
        } else {// 无网络
            // Offline the only sources are the local file or the bundled default; when the file is
            // absent nothing is set on the avatar view.
            if (headFile.exists()) {// 存在用户头像文件
                if (AppUtils.getSDHeadBitmap() != null) {
                    share_head.setImageBitmap(AppUtils.getSDHeadBitmap());
                } else {
                    share_head.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.p_head));
                }
            }
            share_username.setText(username);
        }
        // The cast truncates; for example 7.9 hours is shown as 7.
        time = (int) MainActivity.getAppData().getTotalTime();// 小时
        // Metres to whole kilometres by truncation; for example 12,345 metres becomes 12.
        mileage = (int) (MainActivity.getAppData().getTotalMilage() / 1000);// 米换算为公里
        String stime = String.format(getResources().getString(R.string.share1), time);
        // The span covers the first occurrence of the number's digits in the formatted text, so
        // this relies on the template text containing those digits nowhere before the inserted
        // value.
        int ftime = stime.indexOf(String.valueOf(time));
        int fend = ftime + String.valueOf(time).length();
        SpannableStringBuilder style1 = new SpannableStringBuilder(stime);
        // EXCLUSIVE_INCLUSIVE keeps the colour on text later appended at the end of the number but
        // not on text inserted before it.
        style1.setSpan(new ForegroundColorSpan(Color.parseColor("#4F964B")), ftime, fend,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        share_time.setText(style1);

        String smileage = String.format(getResources().getString(R.string.share2), mileage);
        int fmileage = smileage.indexOf(String.valueOf(mileage));
        int fend2 = fmileage + String.valueOf(mileage).length();
        SpannableStringBuilder style2 = new SpannableStringBuilder(smileage);
        style2.setSpan(new ForegroundColorSpan(Color.parseColor("#4B8796")), fmileage, fend2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        share_mileage.setText(style2);

        // Runs on the main thread once onCreate has finished posting; it ends any camera
        // connection and then either turns Wi-Fi on or re-enables the network whose ID was saved
        // under the ChangeWiFi preferences.
        disHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (LocationService.getInstance().getCameraConnected()) {
                    AppUtils.disConnectCamera(ShareAppActivity.this);
                }
                WifiAdmin wifiAdmin = new WifiAdmin(ShareAppActivity.this);
                boolean isWiFiActive = wifiAdmin.isWiFiEnable();
                if (!isWiFiActive) {
                    wifiAdmin.openWiFi();
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("ChangeWiFi", MODE_PRIVATE);
                    // Falls back to network ID 0 when no ID was saved.
                    int netWorkID = sharedPreferences.getInt("connectWiFiID", 0);
                    wifiAdmin.enableNetWork(netWorkID);
                }
            }
        };
        // The thread does nothing but send one message, so the handler's work still runs on the
        // main thread, just after onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                disHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Each share button repeats the same steps: confirm the app label, capture the screen to a
        // fresh file, then call that platform's share method.
        switch (v.getId()) {
            case R.id.layout_share_back:
                finish();
                break;
            case R.id.share_wb:// 新浪微博
                // getAppName returns "error" when the package is absent, so the comparison fails
                // and the toast appears; it also fails when the installed app's label differs from
                // the expected text.
                if (getAppName("com.sina.weibo").equals("微博")) {
                    String imagename = getDate();//图片名字
                    // getDate's result begins with "/", so the PNG lands directly in the external
                    // storage root; two captures within the same second share one name and the
                    // later one overwrites the earlier.
                    File file = new File(Environment.getExternalStorageDirectory() + imagename);//指定路径
                    takeScreenShot(ShareAppActivity.this, file);//生成图片
                    shareToSina(file);
                } else {
                    Toast.makeText(ShareAppActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_qq:// QQ好友
                if (getAppName("com.tencent.mobileqq").equals("QQ")) {
                    String imagename = getDate();//图片名字
                    File file = new File(Environment.getExternalStorageDirectory() + imagename);//指定路径
                    takeScreenShot(ShareAppActivity.this, file);//生成图片
                    shareToQQ(file);
                } else {
                    Toast.makeText(ShareAppActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_wx:// 微信好友
                if (getAppName("com.tencent.mm").equals("微信")) {
                    String imagename = getDate();//图片名字
                    File file = new File(Environment.getExternalStorageDirectory() + imagename);//指定路径
                    takeScreenShot(ShareAppActivity.this, file);//生成图片
                    shareToWeChat(file);
                } else {
                    Toast.makeText(ShareAppActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_pyq:// 微信朋友圈
                if (getAppName("com.tencent.mm").equals("微信")) {
                    String imagename = getDate();//图片名字
                    File file = new File(Environment.getExternalStorageDirectory() + imagename);//指定路径
                    takeScreenShot(ShareAppActivity.this, file);//生成图片
                    shareToWeChatFriend(file);
                } else {
                    Toast.makeText(ShareAppActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 自定义截取当前界面为位图，隐藏状态栏、顶部标题栏、底部列表
     *
     * @param activity 当前activity
     * @param file     截图保存路径
     */
    private void takeScreenShot(Activity activity, File file) {
        // The decor view covers the whole window, including the status bar area, which is why the
        // crop below offsets by the status bar height.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        Rect frame = new Rect();
        // The top of the visible frame equals the status bar height when the window sits below the
        // status bar.
        view.getWindowVisibleDisplayFrame(frame);
        //状态栏高度
        int statusBarHeight = frame.top;

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        // Uses the views' current laid-out heights, so this only gives non-zero values after
        // layout; clicks arrive after that.
        int topheight = layout_share_back.getHeight();//顶部标题栏高度
        int bottomheight = bottom.getHeight();//底部选项高度

        // Example: screen height 1920, status bar 60, title 120, bottom bar 200 gives a crop
        // starting at y=180 with height 1920-60-120-200=1540. The region must fit inside the
        // cached bitmap, otherwise createBitmap throws.
        Bitmap bmp = Bitmap.createBitmap(
                bitmap, 0, statusBarHeight + topheight, width, height - statusBarHeight - topheight - bottomheight);
        // Releasing the cache after the crop lets the next capture rebuild it from the current
        // screen instead of reusing a stale one.
        view.destroyDrawingCache();

        // Write failures are only printed, so the share call that follows still receives the path
        // even when no file was written.
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前日期，作为保存图片名字
     */
    @SuppressLint("SimpleDateFormat")
    private String getDate() {
        Date date = new Date();
        // Hyphens and underscores instead of colons and spaces keep the name valid as a file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String time = format.format(date);
        return "/" + time + ".png";
    }

    /**
     * 找到包名包名对应的应用程序名字
     */
    private String getAppName(String packname) {
        // Returned unchanged when the package is not installed, which the callers treat as "not
        // installed".
        String name = "error";
        try {
            // Flag 0 asks for no extra metadata; only the label is needed.
            ApplicationInfo info = packageManager.getApplicationInfo(packname, 0);
            name = info.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 分享到微信朋友圈
     *
     * @param file 文件路径
     */
    private void shareToTimeLine(File file) {
        Intent intent = new Intent();
        // Targets a specific activity inside the WeChat package by explicit component, bypassing
        // the system chooser; startActivity throws if that activity is absent.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));//URI一个串，表示要分享的内容
        startActivity(intent);
    }

    /**
     * 分享到新浪微博
     *
     * @param file 文件路径
     */
    public void shareToSina(File file) {
        // Text and a local image path are the only parameters; the platform object obtained below
        // performs the share.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("行远智能行车记录仪联动APP");
        sp.setImagePath(file.toString());
        // Looks up the platform registered under the library's constant name; this depends on the
        // initSDK call made in onCreate.
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.share(sp);
    }

    /**
     * 分享到微信
     *
     * @param file 文件路径
     */
    public void shareToWeChat(File file) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("行远智能行车记录仪联动APP");
        sp.setImagePath(file.toString());
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        weChat.share(sp);
    }

    /**
     * 分享到微信朋友圈
     *
     * @param file 文件路径
     */
    public void shareToWeChatFriend(File file) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("行远智能行车记录仪联动APP");
        sp.setImagePath(file.toString());
        Platform weChatFriend = ShareSDK.getPlatform(WechatMoments.NAME);
        weChatFriend.share(sp);
    }

    /**
     * 分享到QQ空间
     *
     * @param file 文件路径
     */
    public void shareToQZone(File file) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("行远智能行车记录仪联动APP");
        sp.setImagePath(file.toString());
        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        qZone.share(sp);
    }

    /**
     * 分享到QQ好友
     *
     * @param file 文件路径
     */
    public void shareToQQ(File file) {
        // Unlike the other share methods, this one also sets a title and a title link before the
        // text and image.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("行远视觉");
        sp.setTitleUrl("http://www.dashcam-maker.example/Record.aspx?info_lb=647&flag=647");
        sp.setText("行远智能行车记录仪联动APP");
        sp.setImagePath(file.toString());
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(sp);
        // The registered callbacks have empty bodies, so errors, completion and cancellation
        // produce no visible response.
        qq.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the push library sees this screen's foreground and
        // background transitions.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the onResume call; each pause should be matched by a later resume report.
        JPushInterface.onPause(this);

    }

}
