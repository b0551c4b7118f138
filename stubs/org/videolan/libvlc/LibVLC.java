/*
 * Stand-in for the player of the old LibVLC Android API (a media engine that can't be had). It
 * decodes nothing: it keeps the play state and the time of the media it was given, treating each
 * as a clip of CLIP_LENGTH ms, sends its events through EventHandler, and writes a plain picture of
 * the asked size for takeSnapShot.
 */
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;

public class LibVLC {
	/** Length given to every clip, since nothing is decoded to learn the real one. */
	private static final long CLIP_LENGTH = 60 * 1000;

	private Surface mSurface = null;
	private IVideoPlayer mVideoPlayer = null;
	private String mMrl = null;
	private boolean mPlaying = false;
	private long mTime = 0;
	private long mPlayStart = 0;

	public void attachSurface(Surface surface, IVideoPlayer player) {
		mSurface = surface;
		mVideoPlayer = player;
	}

	public void detachSurface() {
		mSurface = null;
	}

	public void eventVideoPlayerActivityCreated(boolean created) {
	}

	/**
	 * The options are ignored here, unlike LibVLC, which applies them to the media.
	 */
	public void playMRL(String mrl, String[] options) {
		mMrl = mrl;
		mTime = 0;
		mPlaying = false;
		play();
	}

	public synchronized void play() {
		if (mMrl == null || mPlaying)
			return;
		if (mTime >= CLIP_LENGTH)
			mTime = 0;
		mPlaying = true;
		mPlayStart = SystemClock.uptimeMillis();
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
	}

	public synchronized void pause() {
		if (!isPlaying())
			return;
		mTime = getTime();
		mPlaying = false;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
	}

	public synchronized void stop() {
		if (mMrl == null)
			return;
		mPlaying = false;
		mTime = 0;
		EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
	}

	/**
	 * Only here is the end found and MediaPlayerEndReached sent; LibVLC sends it on its own when
	 * playback ends.
	 */
	public synchronized boolean isPlaying() {
		if (mPlaying && getTime() >= CLIP_LENGTH) {
			mPlaying = false;
			mTime = CLIP_LENGTH;
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
		}
		return mPlaying;
	}

	public synchronized long getTime() {
		if (!mPlaying)
			return mTime;
		return Math.min(CLIP_LENGTH, mTime + SystemClock.uptimeMillis() - mPlayStart);
	}

	public synchronized void setTime(long time) {
		if (mMrl == null)
			return;
		mTime = Math.max(0, Math.min(CLIP_LENGTH, time));
		mPlayStart = SystemClock.uptimeMillis();
	}

	public long getLength() {
		return mMrl == null ? 0 : CLIP_LENGTH;
	}

	/** Writes a plain picture of width x height to path, PNG for a .png name, else JPEG. */
	public boolean takeSnapShot(String path, int width, int height) {
		if (mMrl == null || width <= 0 || height <= 0)
			return false;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(format, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		} finally {
			bitmap.recycle();
		}
	}
}
