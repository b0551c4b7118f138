/*
 * Stand-in for ijkplayer sample's video view (the player can't be had). It decodes nothing: it
 * plays the clip it was given as CLIP_LENGTH ms of time, a touch shows or hides its media
 * controller, the controller pauses and starts it, it completes at the end of the clip, and on each
 * pause it writes a plain frame picture to the app's cache folder and gives its path to the
 * OnPauseAndStartListener.
 */
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Position is mPosition plus the uptime since mPlayStart while playing, capped at CLIP_LENGTH.
 * start posts mCompletion for the time left, so a start from 20000 ms completes after 40000 ms.
 * pause folds the elapsed time into mPosition and cancels mCompletion, and seekTo reposts it while
 * playing. Until setVideoURI runs, mMediaPlayer is null, so start does nothing and getDuration
 * gives -1.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";
    /** Length given to every clip, since nothing is decoded to learn the real one. */
    private static final int CLIP_LENGTH = 60 * 1000;

    private Uri mUri;
    private IjkMediaPlayer mMediaPlayer;
    private MediaController mMediaController;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private OnPauseAndStartListener mOnPauseAndStartListener;
    private boolean mPlaying = false;
    private int mPosition = 0;
    private long mPlayStart = 0;

    public interface OnPauseAndStartListener {
        void onPause(String framePath);

        void onStart();
    }

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mPosition = CLIP_LENGTH;
            if (mMediaController != null)
                mMediaController.hide();
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(mMediaPlayer);
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mMediaPlayer = new IjkMediaPlayer();
        mPosition = 0;
        mPlaying = false;
    }

    public void setMediaController(MediaController controller) {
        if (mMediaController != null)
            mMediaController.hide();
        mMediaController = controller;
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnPauseAndStartListener(OnPauseAndStartListener l) {
        mOnPauseAndStartListener = l;
    }

    public void showController() {
        if (mMediaController != null)
            mMediaController.show();
    }

    public void hideController() {
        if (mMediaController != null)
            mMediaController.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaPlayer != null && mMediaController != null) {
            if (mMediaController.isShowing())
                mMediaController.hide();
            else
                mMediaController.show();
        }
        return true;
    }

    @Override
    public void start() {
        if (mMediaPlayer == null || mPlaying)
            return;
        if (mPosition >= CLIP_LENGTH)
            mPosition = 0;
        mPlaying = true;
        mPlayStart = SystemClock.uptimeMillis();
        postDelayed(mCompletion, CLIP_LENGTH - mPosition);
        if (mOnPauseAndStartListener != null)
            mOnPauseAndStartListener.onStart();
    }

    @Override
    public void pause() {
        if (!mPlaying)
            return;
        mPosition = getCurrentPosition();
        mPlaying = false;
        removeCallbacks(mCompletion);
        String frame = writeFrame();
        if (mOnPauseAndStartListener != null)
            mOnPauseAndStartListener.onPause(frame);
    }

    public void stopPlayback() {
        removeCallbacks(mCompletion);
        mPlaying = false;
        mPosition = 0;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
        mMediaPlayer = null;
        if (clearTargetState)
            mUri = null;
    }

    /** Writes a plain picture of the paused frame, as big as the view, and gives its path. */
    private String writeFrame() {
        int width = getWidth() > 0 ? getWidth() : 640;
        int height = getHeight() > 0 ? getHeight() : 480;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        File file = new File(getContext().getCacheDir(), "frame_" + mPosition + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "frame not written: " + file, e);
            return null;
        } finally {
            frame.recycle();
        }
        return file.getPath();
    }

    @Override
    public int getDuration() {
        // Fixed at CLIP_LENGTH once a clip is set, where ijkplayer's view asks its player for the
        // real duration.
        return mMediaPlayer == null ? -1 : CLIP_LENGTH;
    }

    @Override
    public int getCurrentPosition() {
        if (!mPlaying)
            return mPosition;
        return (int) Math.min(CLIP_LENGTH, mPosition + SystemClock.uptimeMillis() - mPlayStart);
    }

    @Override
    public void seekTo(int msec) {
        mPosition = Math.max(0, Math.min(CLIP_LENGTH, msec));
        if (mPlaying) {
            mPlayStart = SystemClock.uptimeMillis();
            removeCallbacks(mCompletion);
            postDelayed(mCompletion, CLIP_LENGTH - mPosition);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public int getBufferPercentage() {
        // Always 100 once a clip is set, unlike ijkplayer's view, which reports what its player
        // has buffered.
        return mMediaPlayer == null ? 0 : 100;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
