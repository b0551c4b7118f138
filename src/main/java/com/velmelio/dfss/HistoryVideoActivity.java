/*
 * Plays a recorded clip from the camera's RTSP server full screen through an IjkVideoView, or
 * plays a stream handed in by a VIEW or SEND intent instead. When the player pauses, it reports a
 * snapshot file path. The activity decodes that file into the zoomable image and shows the share,
 * edit and gesture buttons, then hides them again on resume or while the image is being dragged. A
 * timer sends pauseRec to the camera every two seconds from onCreate until onDestroy. Distance
 * tracking in LocationService is stopped while the views are set up and restarted in onStop if it
 * is idle, and a wake lock is held between onResume and onPause.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.ShareUtils;
import com.velmelio.dfss.view.ImageViewImo;
import com.velmelio.dfss.view.SharePopupWindow;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.AndroidMediaController;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

@SuppressLint("HandlerLeak")
public class HistoryVideoActivity extends AppCompatActivity implements OnClickListener {
    private static final String TAG = "HistoryVideoActivity";

    private TextView mToastTextView;
    /**
     * Shows the decoded pause snapshot; its move listener hides the action buttons and the player
     * controller while the image is dragged.
     */
    private ImageViewImo image_zoom;
    private ImageView video_shot_share, video_shot_edit, video_shot_gesture;
    private FrameLayout historyVideo_layout;

    private SharePopupWindow sharePopWindow;
    /**
     * Refreshed from LocationService each time an item in the share popup is clicked.
     */
    private boolean isCameraConnect = false;
    private ShareUtils shareUtils = null;

    private PowerManager powerManager = null;
    private WakeLock wakeLock = null;

    private LocationService locationService = null;

    private LinearLayout videoshare_layout;

    private AndroidMediaController mMediaController;
    private IjkVideoView mVideoView;
    private boolean mBackPressed;
    /**
     * When both this and mVideoUri are set, this path wins, because onCreate tests it first when
     * choosing the player source.
     */
    private String mVideoPath;
    private Uri mVideoUri;

    /**
     * Created on the UI thread during field setup, so it uses the main looper. Message 102 is
     * posted by the completion listener, which means finish() always runs through the main thread
     * whatever thread reports completion.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private Bitmap bitmap;
    /**
     * File path handed over by the player's pause callback; it stays null until the first pause,
     * and the edit button and every share item pass it on.
     */
    private String videoShotFilename;

    /**
     * Null if onCreate returns before scheduling it; onDestroy checks for that.
     */
    private Timer pauseTimer = null;

    /**
     * Stores the extras "videoPath" and "videoTitle"; onCreate builds its default path from the
     * "URL" extra.
     */
    public static Intent newIntent(Context context, String videoPath, String videoTitle) {
        Intent intent = new Intent(context, HistoryVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        return intent;
    }

    public static void intentTo(Context context, String videoPath, String videoTitle) {
        context.startActivity(newIntent(context, videoPath, videoTitle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is inflated into a window that is already full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_history_video);
        String path = getIntent().getStringExtra("URL");
        mVideoPath = "rtsp://" + CameraConnection.CameraServerURL.IP + ":8654/media/" + path + ".mkv";

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            // ACTION_VIEW swaps the camera address for the intent's data string.
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                // For ACTION_SEND the stream Uri replaces the camera path, so the later null check
                // picks setVideoURI.
                mVideoPath = null;
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // Below Ice Cream Sandwich only android.resource URIs are accepted, and their path
                // is played as a file path; an empty scheme, a content URI or any other scheme
                // closes the activity. On later versions the Uri is passed to the player
                // unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        finish();
                        return;
                    } else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        finish();
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
            }
        }

        // Must run before the listener and player calls below, because it is the step that looks
        // up image_zoom, mVideoView and the controller.
        init();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here but held only between onResume and onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        image_zoom
                .setOnMoveActionListener(new ImageViewImo.onMoveActionListener() {
                    @Override
                    public void onMoveStart() {
                        video_shot_share.setVisibility(View.GONE);
                        video_shot_edit.setVisibility(View.GONE);
                        video_shot_gesture.setVisibility(View.GONE);
                        mVideoView.hideController();
                    }

                    @Override
                    public void onMoveEnd() {
                        video_shot_share.setVisibility(View.VISIBLE);
                        video_shot_edit.setVisibility(View.VISIBLE);
                        video_shot_gesture.setVisibility(View.VISIBLE);
                        mVideoView.showController();
                    }
                });
        // Native libraries must be loaded before the player is used; the profiling begun here is
        // ended in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView.setMediaController(mMediaController);

        // Exactly one source is given to the player: the path if set, else the Uri; with neither
        // there is nothing to play, so the activity closes.
        if (mVideoPath != null)
            mVideoView.setVideoPath(mVideoPath);
        else if (mVideoUri != null)
            mVideoView.setVideoURI(mVideoUri);
        else {
            finish();
            return;
        }
        mVideoView
                .setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        Log.d(TAG, "视频播放结束！");
                        // Hands completion to mHandler rather than calling finish() here.
                        mHandler.sendEmptyMessage(102);
                    }

                });
        // Playback starts before the pause/start listener is attached just below.
        mVideoView.start();
        mVideoView
                .setOnPauseAndStartListener(new IjkVideoView.OnPauseAndStartListener() {
                    @Override
                    public void onPause(String filePath) {
                        videoShotFilename = filePath;
                        image_zoom.setVisibility(View.VISIBLE);
                        video_shot_edit.setVisibility(View.VISIBLE);
                        video_shot_share.setVisibility(View.VISIBLE);
                        video_shot_gesture.setVisibility(View.VISIBLE);
                        // decodeFile returns null when the file cannot be decoded, so the image
                        // view is then given a null bitmap.
                        bitmap = BitmapFactory.decodeFile(videoShotFilename);
                        image_zoom.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onStart() {
                        // Resuming playback hides the snapshot and its buttons, undoing onPause.
                        image_zoom.setVisibility(View.GONE);
                        video_shot_edit.setVisibility(View.GONE);
                        video_shot_share.setVisibility(View.GONE);
                        video_shot_gesture.setVisibility(View.GONE);
                    }
                });


        pauseTimer = new Timer();
        // Delay 0 with period 2000 ms: the first pauseRec goes out at once and then one every two
        // seconds, on the Timer's own background thread rather than the UI thread.
        pauseTimer.schedule(new PauseTask(), 0, 2000);
    }

    class PauseTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so it must not touch views.
            CameraConnection.pauseRec();
        }
    }

    private void init() {
        mMediaController = new AndroidMediaController(this, false);
        mToastTextView = (TextView) findViewById(R.id.toast_text_view);
        image_zoom = (ImageViewImo) findViewById(R.id.image_zoom);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        videoshare_layout = (LinearLayout) findViewById(R.id.videoshare_layout);
        video_shot_share = (ImageView) findViewById(R.id.video_shot_share);
        video_shot_edit = (ImageView) findViewById(R.id.video_shot_edit);
        video_shot_gesture = (ImageView) findViewById(R.id.video_shot_gesture);
        historyVideo_layout = (FrameLayout) findViewById(R.id.historyVideo_layout);
        video_shot_share.setOnClickListener(this);
        video_shot_edit.setOnClickListener(this);
        // The popup's buttons are routed to itemsOnclick below.
        sharePopWindow = new SharePopupWindow(this, itemsOnclick);

        ShareSDK.initSDK(this);
        shareUtils = new ShareUtils(this);

        // getInstance is null when the service isn't running; there is no tracking to stop then.
        locationService = LocationService.getInstance();
        // Stopping tracking here makes LocationService store a usage record and reset its distance
        // to zero; onStop restarts it.
        if (locationService != null && locationService.startWork) {
            locationService.stopCalculateDistance();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_shot_share:
                // Warns first that the device connection will drop, then opens
                // SharePictureActivity with shareFlag 1.
                Toast.makeText(HistoryVideoActivity.this, "设备断开，分享后请重新连接", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("shareFlag", 1);
                intent.setClass(this, SharePictureActivity.class);
                startActivity(intent);
                break;
            case R.id.video_shot_edit:
                Intent editIntent = new Intent();
                // Passes the current snapshot path, which is null if the player has not been
                // paused yet.
                editIntent.putExtra("imagePath", videoShotFilename);
                editIntent.setClass(this, ImageFilterActivity.class);
                startActivity(editIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume, so the screen lock is only held while the activity
        // is in the foreground.
        wakeLock.release();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        JPushInterface.onResume(this);

    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released before the native profile ends. The pause timer is
        // cancelled last so it stops sending pauseRec; it is null when onCreate finished early.
        super.onDestroy();
        // Playback is stopped, then the view is released with true, before the native profile is
        // closed on the next line.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        IjkMediaPlayer.native_profileEnd();
        if (pauseTimer != null)
            pauseTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Restarts tracking only when the service exists and is not already counting, so a running
        // session is not restarted and its start time reset.
        if (locationService != null && !locationService.startWork) {
            locationService.startCalculateDistance();
        }
    }

    //为弹出窗口实现监听类
    private OnClickListener itemsOnclick = new OnClickListener() {

        public void onClick(View v) {

            // Returns the cached connection state and, when the camera is reachable, also starts a
            // fresh firmware query on a new thread.
            isCameraConnect = LocationService.getInstance().getCameraConnected();

            switch (v.getId()) {
                case R.id.btn_edit_xinlang:
                    // Each branch checks that the target app's label matches a fixed label, then
                    // disconnects the camera, shows a toast and shares the snapshot file; if the
                    // label does not match, it only shows a toast. The WeChat and Moments branches
                    // both check com.tencent.mm.
                    if (shareUtils.getAppName("com.sina.weibo").equals("微博")) {
                        //断开连接
                        shareUtils.disconnectCamera(HistoryVideoActivity.this);
                        Toast.makeText(HistoryVideoActivity.this, "设备连接断开", Toast.LENGTH_SHORT).show();
                        shareUtils.shareToSina(new File(videoShotFilename));
                    } else {
                        Toast.makeText(HistoryVideoActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_edit_qq:
                    if (shareUtils.getAppName("com.tencent.mobileqq").equals("QQ")) {
                        //断开连接
                        shareUtils.disconnectCamera(HistoryVideoActivity.this);
                        Toast.makeText(HistoryVideoActivity.this, "设备连接断开", Toast.LENGTH_SHORT).show();
                        shareUtils.shareToQQ(new File(videoShotFilename));
                    } else {
                        Toast.makeText(HistoryVideoActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_edit_weixin:
                    if (shareUtils.getAppName("com.tencent.mm").equals("微信")) {
                        //断开连接
                        shareUtils.disconnectCamera(HistoryVideoActivity.this);
                        Toast.makeText(HistoryVideoActivity.this, "设备连接断开", Toast.LENGTH_SHORT).show();
                        shareUtils.shareToWeChat(new File(videoShotFilename));
                    } else {
                        Toast.makeText(HistoryVideoActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_edit_friends:
                    if (shareUtils.getAppName("com.tencent.mm").equals("微信")) {
                        //断开连接
                        shareUtils.disconnectCamera(HistoryVideoActivity.this);
                        Toast.makeText(HistoryVideoActivity.this, "设备连接断开", Toast.LENGTH_SHORT).show();
                        shareUtils.shareToFriends(new File(videoShotFilename));
                    } else {
                        Toast.makeText(HistoryVideoActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_edit_qzone:
                    // new File(videoShotFilename) throws a NullPointerException if no snapshot has
                    // been taken yet; the other share branches behave the same way.
                    if (shareUtils.getAppName("com.qzone").equals("QQ空间")) {
                        //断开连接
                        shareUtils.disconnectCamera(HistoryVideoActivity.this);
                        Toast.makeText(HistoryVideoActivity.this, "设备连接断开", Toast.LENGTH_SHORT).show();
                        shareUtils.shareToQzone(new File(videoShotFilename));
                    } else {
                        Toast.makeText(HistoryVideoActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
