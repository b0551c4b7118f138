/*
 * Stand-in for ijkplayer sample's media controller: Android's own MediaController, with or without
 * the fast-forward and rewind buttons.
 */
package tv.danmaku.ijk.media.sample.widget.media;

import android.content.Context;
import android.widget.MediaController;

public class AndroidMediaController extends MediaController {
    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
