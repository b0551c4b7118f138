/*
 * Shows an RTSP stream through a LibVLC instance that renders onto this SurfaceView. init fetches
 * the instance and registers the view as its own surface callback. Each surfaceChanged attaches
 * the surface and surfaceDestroyed detaches it, while playback, seek and snapshot calls go to the
 * same instance. The instance is held in a static field, so every CameraView shares whichever
 * instance was fetched last.
 */
package com.velmelio.dfss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.util.VLCInstance;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder = null;
	private static LibVLC vlc = null;
	private IVideoPlayer mIVideoPlayer = null;
	
	public CameraView(Context context) {
		super(context);
		init(context);
	}

	public CameraView(Context context, AttributeSet attri) {
		super(context, attri);
		init(context);
	}
	// vlc初始化
	public void init(Context context) {
		
        try {
            // On failure the error is only printed; vlc keeps its earlier value, which is null if
            // no instance was ever fetched.
            vlc = VLCInstance.getLibVlcInstance(context);
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
		surfaceHolder = this.getHolder();
		surfaceHolder.setFixedSize(400, 400);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		surfaceHolder.addCallback(this);
		this.setDrawingCacheEnabled(true);
		this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
	}

	public void setVideoPlayerCallback(IVideoPlayer player)
	{
		mIVideoPlayer = player;
	}	
	/*
	 * 绑定CameraView
	 */
	private void attachSurfaceView()
	{	
		// mIVideoPlayer is passed as it is now, so setVideoPlayerCallback must run before the
		// surface changes if the callback is to be attached.
		vlc.attachSurface(surfaceHolder.getSurface(), mIVideoPlayer);
	}
	// RTSP播放
	public void setRTSPPathAndPlay(String rtspPath) {
		// Stops any current stream first so the new MRL replaces it.
		if(vlc.isPlaying())
		{
			vlc.stop();
		}
        // Caching of 3000 ms is requested for file, network and RTSP input.
        vlc.playMRL(rtspPath, new String[]{
            ":file-caching=3000", ":network-caching=3000",
            ":rtsp-caching=3000",
        });
	}

	public void pause() {
		if (vlc.isPlaying()) {
			vlc.pause();
		}
	}

	public void resume() {
		vlc.play();
	}

	public int getPosition() {
		// The time is narrowed to int, while getLength returns the full long.
		return (int) vlc.getTime();
	}

	public long getLength() {
		return vlc.getLength();
	}

	public void setPosition(float time) {
		// The fractional part of the time is dropped.
		vlc.setTime((long) time);
	}

	public void record(String path) {
	}

	public boolean getPlayState() {
		return vlc.isPlaying();
	}

	public void destroy() {
		vlc.stop();
	}

	public void setSurfaceSize(int width, int height) {
		surfaceHolder.setFixedSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// surfaceChanged follows every surface creation, so attaching here covers both the first
		// creation and later resizes.
		this.attachSurfaceView();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(vlc != null) 
		{
			vlc.detachSurface();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String snapShot() {
		try {
			// Snapshots go under dfss/capture on external storage. Files are named by the time to
			// the second, so two shots in the same second share a name.
			File path = new File(Environment.getExternalStorageDirectory()
					+ "/dfss/capture/");
			if (!path.exists()) {
				path.mkdirs();
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss");
			String strDate = dateFormat.format(new Date());
			strDate = Environment.getExternalStorageDirectory()
					+ "/dfss/capture/" + strDate + ".jpg";
			File file = new File(strDate);
			// An empty file is created first; takeSnapShot then writes it at the view's current
			// width and height.
			if (!file.exists()) {
			    file.createNewFile();
			}
			if(vlc.takeSnapShot(strDate, this.getWidth(), this.getHeight()))
			{
				Log.d("CameraView","save snapshot success");
			}
			else
			{
				Log.d("CameraView","save snapshot failed");
			}
			// The path is returned whether or not the snapshot succeeded; only an exception gives
			// null.
			return strDate;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
