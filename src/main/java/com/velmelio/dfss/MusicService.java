/*
 * Plays one short sound per start request, chosen by the musicFlag extra, and stops itself when
 * playback completes. Each completion also writes firstPlay=false to the firstPlay preferences,
 * whichever sound played. The service is started, not bound, so onBind returns null.
 */
package com.velmelio.dfss;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.IBinder;
import android.util.Log;

public class MusicService extends Service implements
		OnCompletionListener {
	private static final String TAG = "MusicService";
	MediaPlayer player;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	int musicFlag = 0;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//传递过来的标志，0为欢迎音、1为报警1音，2为报警2音
		musicFlag = intent.getIntExtra("musicFlag", 0);
		// Only flags 0, 1 and 2 create a player. The intent is never null, because the service is
		// not restarted after being killed (START_NOT_STICKY below).
		if(musicFlag==0){
			player = MediaPlayer.create(this, R.raw.welcome);
		}else if(musicFlag==1){
			Log.d(TAG, "一级报警音发出");
			player = MediaPlayer.create(this, R.raw.ldw_ding);
		}else if(musicFlag==2){
			Log.d(TAG, "二级报警音发出");
			player = MediaPlayer.create(this, R.raw.ldw_dingding);
		}
			// The listener is this service, so the player created just above is released in
			// onCompletion through its mp argument.
			player.setOnCompletionListener(this);
			player.start();
		return START_NOT_STICKY;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.release();
		 //标记首次播放已完成
	     SharedPreferences mypreferences = getSharedPreferences("firstPlay", MODE_PRIVATE); 
         mypreferences.edit().putBoolean("firstPlay", false).commit();
		// Stops the service after every completed sound; stopSelf without a start id does not wait
		// for other start requests.
		stopSelf();
	}
}
