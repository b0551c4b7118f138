/*
 * Stand-in for the JPush client SDK (push notifications), which no registry here serves. The app
 * only reports its screens' resume and pause to it; with no push service there is nothing to
 * report to, so both calls do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
