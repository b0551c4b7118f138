/*
 * Stand-in for the old LibVLC Android API's holder of the one LibVLC of the app.
 */
package org.videolan.libvlc.util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class VLCInstance {
	private static LibVLC sLibVLC = null;

	/**
	 * Never throws in this stub; LibVLC's throws when its player can't be set up.
	 */
	public static synchronized LibVLC getLibVlcInstance(Context context) throws LibVlcException {
		if (sLibVLC == null)
			sLibVLC = new LibVLC();
		return sLibVLC;
	}
}
