/*
 * Stand-in for the old LibVLC Android API's event hub: the player's events go to every handler
 * added, as a Message whose data Bundle holds the int "event".
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {
	public static final int MediaPlayerPlaying = 1;
	public static final int MediaPlayerPaused = 2;
	public static final int MediaPlayerStopped = 3;
	public static final int MediaPlayerEndReached = 4;

	private static final EventHandler sInstance = new EventHandler();

	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return sInstance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!mHandlers.contains(handler))
			mHandlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	synchronized void callback(int event) {
		for (Handler handler : mHandlers) {
			Bundle data = new Bundle();
			data.putInt("event", event);
			Message msg = Message.obtain(handler);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
