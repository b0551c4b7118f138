/*
 * Overlays lane-detection results on video: a yellow crosshair with a circle, and two lane paths
 * coloured by warning level. startUpdate waits 500 ms on the handler, then starts a Timer task
 * that runs every 50 ms. Each run pulls a result from the static Player, passes it the current GPS
 * speed, scales the video coordinates into view coordinates and posts a redraw. When a lane's
 * warning level rises, the same task starts MusicService with a sound flag. stopUpdate cancels the
 * timer, clears the player and redraws without the overlay.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velmelio.dfss.LocationService;
import com.velmelio.dfss.MusicService;
import com.velmelio.dfss.xcamera.XCamAlgoResult;
import com.misgood.lplayer.Player;

import java.util.Timer;
import java.util.TimerTask;

public class InfoView extends ImageView {

	private String TAG = "InfoView";
	private Paint mPaint;

	/**
	 * Timer period in milliseconds.
	 */
	private int mUpdateInterval = 50;
	private int mVideoWidth = 320;
	private int mVideoHeight = 640;
	private float mCross_X = 0;
	private float mCross_Y = 0;
	private XCamAlgoResult mResult = null;
	/**
	 * View pixels per video pixel. With a 640-pixel-wide view and the default video width of 320,
	 * mXFactor is 2.
	 */
	private float mXFactor = 1;
	private float mYFactor = 1;
	private int mCrossLength_Half = 15;
	/**
	 * Twelve x,y pairs flattened for drawLines, which reads them as six separate segments of four
	 * floats each, not as one joined path.
	 */
	private float mLLanePoints[] = new float[24];
	private float mRLanePoints[] = new float[24];
	private int mLaneStatus[] = null;
	private int mLaneWarning[] = null;
	private UpdateTask mUpdateTask = null;
	private Timer mTimer = null;
	private boolean mUpdateStarted = false;
	/**
	 * Static, so every InfoView shares one player, and stopUpdate on any of them clears it for
	 * all.
	 */
	private static Player mPlayer = null;
	private int mSpeed = 0;
	private int mLastLeftWarning = 0;
	private int mLastRightWarning = 0;
	
	private int mViewWidth = 0;
	private int mViewHeight = 0;
	
	public InfoView(Context context) {
		super(context);
		init(context);
	}

	public InfoView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public InfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setPlayer(Player player)
	{
		mPlayer = player;
	}
	public void setVideoSize(int width,int height)
	{
		this.mVideoWidth = width;
		this.mVideoHeight = height;
		
		// Until setViewSize has run, the view size may still be 0, which makes both factors 0.
		mXFactor = this.mViewWidth * 1.0f / this.mVideoWidth;
		mYFactor = this.mViewHeight * 1.0f / this.mVideoHeight;
	}
	
	public void setViewSize(int width, int height) {
		this.mViewWidth = width;
		this.mViewHeight = height;
		this.mXFactor = this.mViewWidth * 1.0f / this.mVideoWidth;
		this.mYFactor = this.mViewHeight * 1.0f / this.mVideoHeight;
	}
	
	private void init(Context context) {
		mPaint = new Paint();
		mPaint.reset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The overlay is drawn only while updates run; stopUpdate clears the flag and posts a
		// redraw that removes it.
		if (mUpdateStarted) {
			mPaint.setAntiAlias(true);

			// 绘制中央辅助线
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.YELLOW);
			mPaint.setStrokeWidth(3);
			canvas.drawLine(this.mCross_X - mCrossLength_Half, this.mCross_Y,
					this.mCross_X + mCrossLength_Half, this.mCross_Y, mPaint);
			canvas.drawLine(this.mCross_X, this.mCross_Y - mCrossLength_Half,
					this.mCross_X, this.mCross_Y + mCrossLength_Half, mPaint);
			canvas.drawCircle(mCross_X, mCross_Y, mCrossLength_Half, mPaint);

			// 绘制左车道线
			if (mLaneStatus[0] == 1) {
				// Only a lane flagged active (status 1) is drawn, in the colour of its warning
				// level.
				setPaintColor(mPaint, mLaneWarning[0]);
				canvas.drawLines(mLLanePoints, mPaint);
			}

			// 绘制右车道线
			if (mLaneStatus[1] == 1) {
				setPaintColor(mPaint, mLaneWarning[1]);
				canvas.drawLines(mRLanePoints, mPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Records the measured size but does not recompute the scale factors; only setVideoSize or
		// setViewSize does that.
		this.mViewWidth = getMeasuredWidth();
		this.mViewHeight = getMeasuredHeight();
		this.setMeasuredDimension(this.mViewWidth, this.mViewHeight);
	}

	/**
	 * Levels 0, 1 and 2 map to green, yellow and red; any other value keeps the paint's current
	 * colour.
	 */
	private void setPaintColor(Paint paint, int warningflag) {
		switch (warningflag) {
		case 0:
			paint.setColor(Color.GREEN);
			break;
		case 1:
			paint.setColor(Color.YELLOW);
			break;
		case 2:
			paint.setColor(Color.RED);
			break;
		}

	}

	private void buildLLanePoints(int pointsx[], int pointsy[]) {
		// Puts scaled point i into slots 2i and 2i+1; e.g. (100, 50) with factors 2 and 0.5
		// becomes (200, 25). Each source array needs at least 12 entries.
		for (int i = 0; i < 12; i++) {
			mLLanePoints[i * 2] = pointsx[i] * mXFactor;
			mLLanePoints[i * 2 + 1] = pointsy[i] * mYFactor;
		}
	}

	private void buildRLanePoints(int pointsx[], int pointsy[]) {
		for (int i = 0; i < 12; i++) {
			mRLanePoints[i * 2] = pointsx[i] * mXFactor;
			mRLanePoints[i * 2 + 1] = pointsy[i] * mYFactor;
		}
	}

	/**
	 * Bound to the looper of the thread that builds the view, so results from the timer thread
	 * reach invalidate there; what 0 redraws and what 1 starts the timer.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
				{
					invalidate();
				}break;
				case 1:
				{
					startUpdatePri();
				}
			}
		}
		
	};
	
	public void startUpdate()
	{	
		// The start is delayed by 500 ms; if no player is set by then, nothing starts and nothing
		// tries again.
		mHandler.sendEmptyMessageDelayed(1, 500);
	}
	
	public void startUpdatePri() {
		// Prevents a second timer while one is running, and prevents starting without a player.
		if (null != mPlayer && !mUpdateStarted) {
			mUpdateTask = new UpdateTask();
			mTimer = new Timer();
			// Fixed-rate scheduling: the first run is immediate, then one every mUpdateInterval
			// ms, with runs catching up if they fall behind.
			mTimer.scheduleAtFixedRate(mUpdateTask, 0, mUpdateInterval);
			mUpdateStarted = true;
		}
	}

	public void stopUpdate() {
		if (mTimer != null) {
			// A cancelled Timer cannot be reused, so each later start builds a new one.
			mUpdateTask.cancel();
			mTimer.cancel();
		}
		mPlayer = null;
		mUpdateStarted = false;
		mHandler.sendEmptyMessage(0);
	}

	public class UpdateTask extends TimerTask {

		@Override
		public void run() {
			// The shared player is read once into a local, so this run keeps one reference even if
			// stopUpdate nulls the field.
			Player player = mPlayer;
			if (null != player) {

				mResult = player.qJYhKLNlyTuMERNp();
				Location location = LocationService.getLatestLocation();
				if (null != location) {
					// Speed is in metres per second, truncated to an int; with no location fix, 0
					// is sent.
					mSpeed = (int) location.getSpeed();
				}
				else
				{
					mSpeed = 0;
				}
				// mPlayer can be cleared by stopUpdate on another thread meanwhile; the update then
				// ends here.
				if (mPlayer != null)
				{
					player.tiqsTzHYeCkFdSSY(mSpeed);
				}
				else
				{
					return;
				}
				// Coordinates are scaled with whatever factors are current at this run.
				mCross_X = mResult.cross[0] * mXFactor;
				mCross_Y = mResult.cross[1] * mYFactor;
				mLaneStatus = mResult.lane_active;
				mLaneWarning = mResult.lane_warning_flag;
				// A rise gives the level reached: 0→1 gives 1 (yellow alert), 0→2 or 1→2 gives 2
				// (red alert), and a steady or falling level gives 0, which is ignored. When both
				// rises occur, the yellow case wins.
				int leftRise = mLaneWarning[0] > mLastLeftWarning ? mLaneWarning[0] : 0;
				int rightRise = mLaneWarning[1] > mLastRightWarning ? mLaneWarning[1] : 0;	
				//0正常1黄   2红
				if(leftRise == 1 || rightRise == 1 )
				{
					// Each alert starts a short-lived thread that asks MusicService to play with
					// musicFlag 1.
					new Thread(new Runnable()
					{
						public void run() 
						{	
							Intent intent = new Intent(InfoView.this.getContext(), MusicService.class);
								intent.putExtra("musicFlag", 1);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
							InfoView.this.getContext().startService(intent);		
						}
					}).start();				
				}	
				else if(leftRise == 2 || rightRise == 2)
				{
					new Thread(new Runnable()
					{
						public void run() 
						{	
							Intent intent = new Intent(InfoView.this.getContext(), MusicService.class);
							intent.putExtra("musicFlag",2);	
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
							InfoView.this.getContext().startService(intent);
						}
					}).start();				
				}
				// The levels are stored on every run, so a level that stays high gives only one
				// alert until it drops and rises again.
				mLastLeftWarning = mLaneWarning[0];
				mLastRightWarning = mLaneWarning[1];
				buildLLanePoints(mResult.L_PointsX, mResult.L_PointsY);
				buildRLanePoints(mResult.R_PointsX, mResult.R_PointsY);
				
				// The fields are written on the timer thread; the redraw goes through the handler
				// instead of calling invalidate here.
				mHandler.sendEmptyMessage(0);
			}
		}
	}
}
