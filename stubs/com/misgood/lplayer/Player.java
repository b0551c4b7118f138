/*
 * Stand-in for the camera maker's live-video player with its lane analysis (a renderer that can't
 * be had). It decodes and draws nothing: it prepares from the path it is given, reports to its
 * OnPreparedListener on the main thread, gives InfoView a straight-road result worked out from the
 * camera parameters, turns a point of the 640x480 frame into pan and tilt (radians), and takes part
 * in the camera's auth exchange. Its scrambled member names are the app's API and stay as they are.
 */
package com.misgood.lplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.velmelio.dfss.view.InfoView;
import com.velmelio.dfss.xcamera.XCCameraParam;
import com.velmelio.dfss.xcamera.XCamAlgoResult;

import java.security.SecureRandom;

public class Player {
	/** Width of a lane, in metres, for the straight road the stand-in assumes. */
	private static final float LANE_WIDTH = 3.75f;
	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 480;

	private static InfoView sInfoView = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener mListener = null;
	private SurfaceHolder mSurfaceHolder = null;
	private String mPath = null;
	private boolean mPrepared = false;
	private boolean mPlaying = false;
	private XCCameraParam mParam = null;
	private float mVehicleWidth = 0;
	private int mSpeed = 0;
	private String mAuthRequest = null;
	private String mAuthReply = null;

	public interface OnPreparedListener {
		void onPrepared();

		void onPlay();

		void onVideoFailed();

		void onPrepareFailed();
	}

	public Player(Context context) {
	}

	public static void setInfoView(InfoView infoView) {
		sInfoView = infoView;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mListener = listener;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	public void setVideoPath(String path) {
		mPath = path;
	}

	/** Prepares from the path given; the outcome reaches the listener on the main thread. */
	public void prepare() {
		final boolean ok = !TextUtils.isEmpty(mPath);
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener == null)
					return;
				if (ok) {
					mPrepared = true;
					mListener.onPrepared();
				} else {
					mListener.onPrepareFailed();
				}
			}
		});
	}

	public void play() {
		if (!mPrepared) {
			if (mListener != null)
				mListener.onVideoFailed();
			return;
		}
		mPlaying = true;
		if (sInfoView != null)
			sInfoView.startUpdate();
		mHandler.post(new Runnable() {
			public void run() {
				if (mPlaying && mListener != null)
					mListener.onPlay();
			}
		});
	}

	public void stop() {
		mHandler.removeCallbacksAndMessages(null);
		if (mPlaying && sInfoView != null)
			sInfoView.stopUpdate();
		mPlaying = false;
		mPrepared = false;
	}

	/** Takes the camera parameters. */
	public void IFFFhPjRpXGUJQtE(XCCameraParam param) {
		mParam = param;
	}

	/** Takes the vehicle width in metres. */
	public void pViKtyRLEZMhPTqz(float vehicleWidth) {
		mVehicleWidth = vehicleWidth;
	}

	/** Takes the vehicle's speed (m/s). */
	public void tiqsTzHYeCkFdSSY(int speed) {
		mSpeed = speed;
	}

	/** Makes the auth request that goes out to the camera. */
	public String VHnpXweAcABjwGRP(int id) {
		byte[] nonce = new byte[8];
		new SecureRandom().nextBytes(nonce);
		StringBuilder sb = new StringBuilder();
		for (byte b : nonce)
			sb.append(String.format("%02x", b & 0xff));
		mAuthRequest = id + "-" + sb;
		return mAuthRequest;
	}

	/** Takes the camera's reply to the auth request. */
	public void GybDXmuTWGAXPaVK(String reply, int id) {
		mAuthReply = reply;
	}

	/** Turns a point of the 640x480 frame into {pan, tilt} in radians. */
	public float[] sCxyyJNvGmJppSXN(float x, float y) {
		if (mParam == null || mParam.focal_length == 0)
			return new float[] { 0, 0 };
		float px = x * videoWidth() / FRAME_WIDTH;
		float py = y * videoHeight() / FRAME_HEIGHT;
		float pan = (float) Math.atan((px - mParam.principle_point_x) * mParam.pixel_pitch_x / mParam.focal_length);
		float tilt = (float) Math.atan((py - mParam.principle_point_y) * mParam.pixel_pitch_y / mParam.focal_length);
		return new float[] { pan, tilt };
	}

	/**
	 * The lane result for a straight, flat road with the vehicle in the middle of its lane, in
	 * video pixels: the vanishing point follows from the camera's pan and tilt, the lane edges from
	 * its height (position_z). Without camera parameters no lane is active.
	 */
	public XCamAlgoResult qJYhKLNlyTuMERNp() {
		XCamAlgoResult result = new XCamAlgoResult();
		XCCameraParam p = mParam;
		if (p == null || p.focal_length == 0 || p.pixel_pitch_x == 0 || p.pixel_pitch_y == 0) {
			result.cross[0] = videoWidth() / 2;
			result.cross[1] = videoHeight() / 2;
			return result;
		}
		float fx = p.focal_length / p.pixel_pitch_x;
		float fy = p.focal_length / p.pixel_pitch_y;
		float vx = p.principle_point_x + fx * (float) Math.tan(p.pan);
		float vy = p.principle_point_y - fy * (float) Math.tan(p.tilt);
		result.cross[0] = Math.round(vx);
		result.cross[1] = Math.round(vy);
		result.pitch_refined = p.tilt;
		result.yaw_refined = p.pan;
		if (p.position_z <= 0)
			return result;
		float half = LANE_WIDTH / 2;
		result.L_Dis = half;
		result.R_Dis = half;
		int bottom = videoHeight();
		for (int i = 0; i < 12; i++) {
			// Rows from a little below the vanishing point down to the bottom of the frame.
			float y = vy + (bottom - vy) * (i + 1) / 12f;
			float dx = (half / p.position_z) * (y - vy) * fx / fy;
			result.L_PointsX[i] = Math.round(vx - dx);
			result.R_PointsX[i] = Math.round(vx + dx);
			result.L_PointsY[i] = Math.round(y);
			result.R_PointsY[i] = Math.round(y);
		}
		result.lane_active[0] = 1;
		result.lane_active[1] = 1;
		return result;
	}

	private int videoWidth() {
		return mParam != null && mParam.width > 0 ? mParam.width : FRAME_WIDTH;
	}

	private int videoHeight() {
		return mParam != null && mParam.height > 0 ? mParam.height : FRAME_HEIGHT;
	}
}
