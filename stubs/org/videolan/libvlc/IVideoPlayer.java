/*
 * Stand-in for the video player callback of the old LibVLC Android API (the media engine can't be
 * had): what a screen showing LibVLC's video implements.
 */
package org.videolan.libvlc;

import android.view.Surface;

public interface IVideoPlayer {
	void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

	int configureSurface(Surface surface, int width, int height, int hal);

	void eventHardwareAccelerationError();
}
