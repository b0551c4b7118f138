/*
 * Stand-in for ijkplayer's media player interface (the player can't be had): only the completion
 * listener the app uses.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
