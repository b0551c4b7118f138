/*
 * Plays an RTSP stream through a Player bound to this SurfaceView and recovers from failures by
 * rebuilding the player and retrying. setSurfaceHolder must run before setRTSPPathAndPlay, which
 * prepares the stream; onPrepared then starts playback and notifies the listener. Each failure
 * callback posts one message to a main-looper handler, replacing any pending one. The handler
 * stops the player, waits one second and rebuilds, as long as the surface exists and the camera is
 * reported connected. Prepare failures retry up to six times, then request an RTSP reboot on a
 * background thread and report onConnectFailed.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velmelio.dfss.LocationService;
import com.velmelio.dfss.http.CameraConnection;
import com.misgood.lplayer.Player;

public class MyCameraView extends SurfaceView implements SurfaceHolder.Callback,Player.OnPreparedListener {
	/**
	 * The holder and the player are both static, so every instance shares the last ones set, and
	 * init on any view replaces the holder.
	 */
	private static SurfaceHolder surfaceHolder = null;
	private String rtspPath;
	private static Player player = null;
	private boolean isPlay = false;
	private boolean mSurfaceExist  = false;
	private int mRetryCount = 0;
	private OnConnectFailedListener mOnConnect = null;
	private boolean mCameraConnected = false;
	private InfoView mInfoView = null;
	
	public MyCameraView(Context context) {
		super(context);
		init(context);
	}

	public Player getPlayer() {
		return player;
	}

	public MyCameraView(Context context, AttributeSet attri) {
		super(context, attri);
		init(context);
	}
	
	public void setOnConnectFailedListener(OnConnectFailedListener onConnect)
	{
		mOnConnect = onConnect;
	}
	// SurfaceHolder初始化
	public void init(Context context) {
		surfaceHolder = this.getHolder();
		surfaceHolder.setFixedSize(400, 400);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		surfaceHolder.addCallback(this);
	}
	
	public void setSurfaceHolder()
	{
		try {
			// If construction throws, the error is only printed and the next line uses whatever
			// player was there before, possibly null.
			player = new Player(getContext());
			player.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		player.setSurfaceHolder(this.getHolder());	
		
		if(mInfoView != null)
		{
			mInfoView.setPlayer(player);		
			// The InfoView gets this same player, and Player gets the view, so overlay updates
			// follow this playback.
			Player.setInfoView(mInfoView);	
		}
	}
	// RTSP播放
	public void setRTSPPathAndPlay(String rtspPath) {
			this.rtspPath = rtspPath;
			
			// Needs a player from setSurfaceHolder; playback starts only when onPrepared runs.
			player.setVideoPath(rtspPath);
			player.prepare();
			
	}
	
	public void destroy() {
		if(player != null)
		{
			player.stop();
			// With the static player nulled, setSurfaceHolder must build a new one before anything
			// can play again.
			player = null;
		}
		isPlay = false;
	}

	
	public void setCameraConnected(boolean connected) {

		this.mCameraConnected = connected;
		// Only a disconnect acts here; reconnecting just records the flag and does not restart
		// playback.
		if(!mCameraConnected)
		{
			if(player != null)
			{
				player.stop();
			}
			isPlay = false;
		}
		
	}

	public void setSurfaceSize(int width, int height) {
		surfaceHolder.setFixedSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceExist = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before stopping so that a later reset does not rebuild onto a surface that is
		// gone.
		mSurfaceExist = false;
		if(player != null)
		{
			player.stop();
			isPlay = false;
		}
	}
	
	public interface OnConnectFailedListener
	{
		public void onConnectFailed();
		public void onVideoPrepare();
		
	}


	@Override
	public void onPrepared() {
		// The retry count resets on success; a listener must already be set through
		// setOnConnectFailedListener.
		player.play();
		isPlay = true;
		mRetryCount = 0;
		mOnConnect.onVideoPrepare();
	}

	@Override
	public void onPlay() {
		mRetryCount = 0;
		mOnConnect.onVideoPrepare();
	}
	public void pause() {
		// Pausing is a full stop: playback must be set up again, and the cleared surface flag
		// blocks retries until then.
		mSurfaceExist = false;
		if(player != null)
		{
			player.stop();
			isPlay = false;
		}
	}
	/**
	 * Each failure removes any queued message with this what before sending, so at most one reset
	 * waits at a time.
	 */
	private final int MSG_RST = 1001;
	private boolean mResetting = false;
	private void resetOnPrepareFailed()
	{
		// The connection state is read again from LocationService instead of relying on the field.
		mCameraConnected = LocationService.getInstance().getCameraConnected(); 
		mResetting  =true;
		isPlay = false;
		player.stop();
		player = null;
		if (mSurfaceExist&&mCameraConnected) {
			try {
				// The one-second wait runs on the main looper thread, because the handler is bound
				// there.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: the seventh prepare failure in a row finds mRetryCount at 6, so it stops
			// retrying, resets the count and reports failure.
			if(mRetryCount < 6)
			{
				mRetryCount++;
				init(getContext());
				setSurfaceHolder();
				setRTSPPathAndPlay(rtspPath);
			}
			else
			{
				if(mCameraConnected)
				{			
					new Thread(new Runnable()
					{
						public void run() 
						{					
							// The reboot request runs on its own thread, so the handler thread
							// does not wait for it.
							CameraConnection.rebootRtsp();			
						}
					}).start();
					
					mRetryCount = 0;
					mOnConnect.onConnectFailed();
				}
				else
				{
					mRetryCount = 0;
					mOnConnect.onConnectFailed();
				}	
			}
			mResetting  =false; 
		} 
		else
		{
			mRetryCount = 0;
			mOnConnect.onConnectFailed();
		}
	}
	
	private void resetOnPlayFailed()
	{
		mCameraConnected = LocationService.getInstance().getCameraConnected(); 
		mResetting  =true;
		isPlay = false;
		player.stop();
		Player.setInfoView(null);
		player = null;
		if(mSurfaceExist&&mCameraConnected)
		{
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A play failure retries with no limit and does not touch mRetryCount, as long as the
			// surface exists and the camera is connected.
			init(getContext());
			setSurfaceHolder();
			setRTSPPathAndPlay(rtspPath);
			mResetting  =false; 
		}
		else
		{
			mResetting  =false; 
			mRetryCount = 0;
			mOnConnect.onConnectFailed();
		}
	}
	
	public Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
				// arg1 picks the path, 0 for a play failure and 1 for a prepare failure; what is
				// not checked.
				switch(msg.arg1)
				{
					case 0:
					{
						resetOnPlayFailed();
					}break;
					case 1:
					{
						resetOnPrepareFailed();
					}break;
				}
		}
		
	};
	
	@Override
	public void onVideoFailed()
	{
		// Removing a queued reset keeps a burst of failures from causing several rebuilds.
		mHandler.removeMessages(MSG_RST);
		Message msg = new Message();
		msg.what = MSG_RST;
		msg.arg1 = 0;
		mHandler.sendMessage(msg);	
	}
	@Override
	public void onPrepareFailed()
	{
		mHandler.removeMessages(MSG_RST);
		Message msg = new Message();
		msg.what = MSG_RST;
		msg.arg1 = 1;
		mHandler.sendMessage(msg);	
	}
	public void setInfoView(InfoView infoView) {
		mInfoView = infoView;
	}
	public boolean isplaying()
	{
		// Returns the flag set by the last prepare, stop or failure seen here; the player itself
		// is not asked.
		return isPlay;
	}
}
