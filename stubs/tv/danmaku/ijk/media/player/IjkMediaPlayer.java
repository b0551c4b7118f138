/*
 * Stand-in for ijkplayer's native media player (the player can't be had). There are no native
 * libraries to load or profile, so its static calls do nothing; IjkVideoView makes one per clip.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
