/*
 * Stand-in for ShareSDK's Platform (one social network), which no registry here serves. share()
 * sends nothing: on the main thread, after the caller's current work, it tells the listener that
 * the share went through, with what was shared.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	private static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	Platform() {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final HashMap<String, Object> shared = new HashMap<String, Object>(params.values);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, shared);
				}
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			values.put("imageData", imageData);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}
	}
}
