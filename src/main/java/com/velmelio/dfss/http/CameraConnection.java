/*
 * Wraps the camera's CGI endpoints over HTTP for an Android client. Static methods call
 * HttpRequest on the caller's thread and return the response body directly, so they block until
 * the camera answers or the request fails. Instance methods each start a worker thread per
 * request, and all such work across every instance runs one request at a time through the static
 * mLock. Each worker stores the body in mResponse and posts it through mHandler, so the
 * ResponseHandler given to the constructor receives a CODE_* value and the body on the thread that
 * created the object. isCameraAvailable uses the Context to check that Wi-Fi is up and that a
 * route to the camera IP exists.
 */
package com.velmelio.dfss.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CameraConnection {
	private static final String TAG = "CameraConnection";
	// Status of CameraConnection
	public static final int
        CODE_FIRMWARE_VERSION   = 101,
        CODE_UPDATE_FIRMWARE    = 102,
        CODE_REBOOT_DEVICE      = 103,
        CODE_SET_TIME           = 104,
        CODE_GET_FILELIST       = 105,
        CODE_SEND_GPS           = 106,
        CODE_RESET_RTSP         = 107,
        CODE_GET_DEVICEID       = 108,
        CODE_GET_CAMPARAMS      = 109,
        CODE_RESTART_AP         = 110;

	private final boolean DEBUG = false;
	/**
	 * Threading locking
	 */
	private static Object mLock = new Object();


	/**
	 * Endpoint URLs are built once, when this class initializes, from the dfss.camera.ip system
	 * property or its default, so setting the property after first use changes none of them;
	 * isCameraAvailable parses the same IP for its route check.
	 */
	public class CameraServerURL {
		/**
		 * RESET_RTSP and REBOOT_RTSP carry their query string inside the URL, so they go out as
		 * plain GETs with no form parameters; REBOOT_RTSP differs only by the extra argv=-r.
		 */
		public static final  String
			IP              = System.getProperty("dfss.camera.ip", "192.168.1.1"),
			PAUSE_REC       = "http://" + IP + "/cgi-bin/pause_rec",
			FIRMWARE_VERSION = "http://" + IP + "/cgi-bin/getver",
			GET_SDCARD_CAPACITY = "http://" + IP + "/cgi-bin/get_sdcard_capacity",
			FORMAT_SDCARD = "http://" + IP + "/cgi-bin/format_sdcard",
			DELETE_SDCARD_VIDEOS = "http://" + IP + "/cgi-bin/delete_sdcard_videos",
			SET_AUDIO_REC_STATE = "http://" + IP + "/cgi-bin/set_audio_rec_state",
			GET_AUDIO_REC_STATE = "http://" + IP + "/cgi-bin/get_audio_rec_state",
			GET_LIVE_RTSP_PORT = "http://" + IP + "/cgi-bin/get_live_rtsp_port",
		
			UPDATE_FIRMWARE = "http://" + IP + "/cgi-bin/update",
			SETAP           = "http://" + IP + "/cgi-bin/setap",
			REBOOT_DEVICE   = "http://" + IP + "/cgi-bin/reboot",
			SET_TIME        = "http://" + IP + "/cgi-bin/settime",
			GET_FILELIST    = "http://" + IP + "/cgi-bin/playlist",
			SEND_GPS        = "http://" + IP + "/cgi-bin/setgps",
			RESET_RTSP      = "http://" + IP + "/cgi-bin/media?restart=1",
			REBOOT_RTSP      = "http://" + IP + "/cgi-bin/media?restart=1&argv=-r",
			GET_DEVICEID    = "http://" + IP + "/cgi-bin/getdeviceid",
			GET_CAMPARAMS   = "http://" + IP + "/cgi-bin/getcamparams",
			GETCAMCFG		= "http://" + IP + "/cgi-bin/getcamcfg",			
			AUTHCLIENT		= "http://" + IP + "/cgi-bin/auth",
			SAVEFILE		= "http://" + IP + "/cgi-bin/savefile";
			
		public static final int PORT = 8080;
	}

	// Interface ResponseHandler
	public interface ResponseHandler {
		// A mandatory function
		public void handleResponse(int code, String response);
	}

	/**
	 * To handle message with UI thread that contact camera
	 */
	private Handler mHandler = new Handler() {
		// The no-argument Handler constructor binds to the Looper of the thread that built this
		// object, so callbacks run there rather than on the worker threads.
		@Override
		public void handleMessage(Message msg) {
			// A null mRH, as after resetRH, drops the response without any error.
			if (mRH != null)
				mRH.handleResponse(msg.arg1, (String) msg.obj);
		}
	};
	
	/**
	 * Shared by all worker threads of this instance; written and read only inside
	 * synchronized(mLock) blocks, and sendMessage copies it into the outgoing Message.
	 */
	private String mResponse = null;

	/**
	 * An ResponseHandler instance to perform callback
	 */
	private ResponseHandler mRH = null;

	/**
	 * A Context instance
	 */
	private Context mContext = null;

	/**
	 * The constructor for camera connection<br>
	 *   ResponseHandler mainly pass response message between UI thread and request thread
	 *   Context is needed to check given network connection for camera connection
	 */
	public CameraConnection(ResponseHandler handler, Context context) {
		mRH = handler;
		mContext = context;
	}

	/**
	 * Detaches the callback without stopping threads already started; their responses still reach
	 * mHandler but are discarded in handleMessage.
	 */
	public void resetRH() {
		mRH = null;
	}

	/**
	 * Returns false whenever Wi-Fi is not connected; otherwise asks ConnectivityManager for a
	 * Wi-Fi route to the camera IP, which it takes as a packed int from ipToInt. Runs
	 * synchronously and needs the Context from the constructor.
	 */
	public boolean isCameraAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager)
				mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info.isConnected() == true)
			return connectivity.requestRouteToHost(ConnectivityManager.TYPE_WIFI,
					ipToInt(CameraServerURL.IP));
		else
			return false;
	}

	private static int ipToInt(final String ipAddress) {
		String[] addrArray = ipAddress.split("\\.");
		int num = 0;
		for (int i = 0; i < addrArray.length; i++) {
			// requestRouteToHost reads the first octet from the lowest byte. The % 256 keeps each
			// octet below 256, so "300" becomes 44 instead of spilling into the next byte.
			num |= (Integer.parseInt(addrArray[i]) % 256) << (8 * i);
		}
		return num;
	}
	
	/**
	 * Blocks the caller until HttpRequest.doGet returns; the result is the body on HTTP 200, or
	 * "error" for any other status or failure.
	 */
	public static String pauseRec()
	{
		return HttpRequest.doGet(CameraServerURL.PAUSE_REC);
	}
	
	public static String getSDCardCapacity()
	{
		return HttpRequest.doGet(CameraServerURL.GET_SDCARD_CAPACITY);
	}
	
	public static String formatSdcard() {
		return HttpRequest.doGet(CameraServerURL.FORMAT_SDCARD);
	}
	
	/**
	 * The argument is used as the complete request URL; nothing is appended to
	 * DELETE_SDCARD_VIDEOS here, so the caller builds the whole address.
	 */
	public static String deleteSdcardVideos(String deleteRequestList)
	{
		return HttpRequest.doGet(deleteRequestList);
	}
	
	public static String getAudioRecordState()
	{
        return HttpRequest.doGet(CameraServerURL.GET_AUDIO_REC_STATE);
	}
	
	/**
	 * Sends state as a single form field; doPost returns "error" for a non-200 status and
	 * "exception" for I/O failures, unlike doGet's single "error".
	 */
	public static String setAudioRecordState(String state)
	{

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair paramsPair = new BasicNameValuePair("state", state);
        params.add(paramsPair);

        return HttpRequest.doPost(CameraServerURL.SET_AUDIO_REC_STATE, params);
	}
	
	public static String getLiveRtspPort()
	{
		return HttpRequest.doGet(CameraServerURL.GET_LIVE_RTSP_PORT);
	}
	
	public static String rebootRtsp()
	{
        return HttpRequest.doGet(CameraServerURL.REBOOT_RTSP);
	}	
	
	/**
	 * Index 0 of the new exception's stack trace is this method, so index 1 is its caller; a call
	 * from getDeviceId returns "getDeviceId\n".
	 */
	public static String _FUNC_() {
	    StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
	    StackTraceElement caller = stackTraceElements[1];
	    return caller.getMethodName() + "\n";
	  }
	
	/**
	 *
	 *  Get cam device basic information via HTTP
	 *
	 */
	public void getFirmwareVersion() {
		// Returns at once; the worker waits for mLock, so it queues behind any other locked
		// request from any instance, then reports under CODE_FIRMWARE_VERSION.
		new Thread () {
			public void run() {
				synchronized (mLock) {
					mResponse = HttpRequest.doGet(CameraServerURL.FIRMWARE_VERSION);
				    sendMessage(CODE_FIRMWARE_VERSION, mResponse);
				}
			}
		}.start();
	}

	/**
	 * Same request on the caller's thread: it blocks while contending for mLock with the workers,
	 * yet the result still arrives later through mHandler rather than as a return value.
	 */
	public void getFirmwareVersionPri() {
		synchronized (mLock) {
			mResponse = HttpRequest.doGet(CameraServerURL.FIRMWARE_VERSION);
		    sendMessage(CODE_FIRMWARE_VERSION, mResponse);
		}
	}

	public static String getDeviceId() {
		return HttpRequest.doGet(CameraServerURL.GET_DEVICEID);
	}
	
	public static String getCamparams() {
		return HttpRequest.doGet(CameraServerURL.GET_CAMPARAMS);
	}
	
	public static String getCamcfg() {
		return HttpRequest.doGet(CameraServerURL.GETCAMCFG);
	}

   /**
	 *
	 * Update Rom Files
	 *
	 */
	
	public static String getRomVersion() {
		// Same endpoint as getFirmwareVersion, but returned directly, without the lock or the
		// callback.
		return HttpRequest.doGet(CameraServerURL.FIRMWARE_VERSION);
	}
	
	/**
	 * Parameters are built on the caller's thread and captured by the worker, which POSTs file,
	 * type, ver and md5 as form fields and reports under CODE_UPDATE_FIRMWARE; updateRom sends the
	 * identical request synchronously.
	 */
	public void updateFirmware(String filename, String type, String ver, String md5) {

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair paramFile = new BasicNameValuePair("file", filename);
		NameValuePair paramType = new BasicNameValuePair("type", type);
		NameValuePair paramVer = new BasicNameValuePair("ver", ver);
		NameValuePair paramMd5 = new BasicNameValuePair("md5", md5);
		paramList.add(paramFile);
		paramList.add(paramType);
		paramList.add(paramVer);
		paramList.add(paramMd5);

		new Thread () {
			public void run() {
				synchronized (mLock) {
					mResponse = HttpRequest.doPost(CameraServerURL.UPDATE_FIRMWARE, paramList);
					sendMessage(CODE_UPDATE_FIRMWARE, mResponse);
				}
			}
		}.start();
	}
	
	public static String updateRom(String filename, String type, String ver, String md5) {

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair paramFile = new BasicNameValuePair("file", filename);
		NameValuePair paramType = new BasicNameValuePair("type", type);
		NameValuePair paramVer = new BasicNameValuePair("ver", ver);
		NameValuePair paramMd5 = new BasicNameValuePair("md5", md5);
		paramList.add(paramFile);
		paramList.add(paramType);
		paramList.add(paramVer);
		paramList.add(paramMd5);
		return HttpRequest.doPost(CameraServerURL.UPDATE_FIRMWARE, paramList);
	}

    public void rebootDevice() {
		new Thread () {
			public void run() {
				synchronized (mLock) {
					mResponse = HttpRequest.doGet(CameraServerURL.REBOOT_DEVICE);
					sendMessage(CODE_REBOOT_DEVICE, mResponse);
				}
			}
		}.start();
    }

	public void setTime(String dateStr) {
		// Dereferencing dateStr makes a null argument throw NullPointerException here, on the
		// caller's thread, before any worker starts.
		dateStr.toString();

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair param = new BasicNameValuePair("date", dateStr);
		paramList.add(param);

		new Thread () {
			public void run() {
				synchronized (mLock) {
					mResponse = HttpRequest.doPost(CameraServerURL.SET_TIME, paramList);
					sendMessage(CODE_SET_TIME, mResponse);
				}
			}
		}.start();
	}

	public void getFilelist() {
		new Thread () {
			public void run() {
				synchronized(mLock) {
					mResponse = HttpRequest.doGet(CameraServerURL.GET_FILELIST);
					sendMessage(CODE_GET_FILELIST, mResponse);
				}
			}
		}.start();
	}

	/**
	 * Coordinates go as text from String.valueOf, for example 1.5f becomes "1.5".
	 */
	public void sendGPS(float x, float y) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair xPos = new BasicNameValuePair("x", String.valueOf(x));
		NameValuePair yPos = new BasicNameValuePair("y", String.valueOf(y));
		paramList.add(xPos);
		paramList.add(yPos);

		new Thread () {
			public void run() {
				synchronized(mLock) {
					mResponse = HttpRequest.doPost(CameraServerURL.SEND_GPS, paramList);
					sendMessage(CODE_SEND_GPS, mResponse);
				}
			}
		}.start();
	}

	/**
	 * RTSP Related
	 */
	public void resetRTSP() {
		new Thread () {
			public void run() {
				synchronized(mLock) {
					mResponse = HttpRequest.doGet(CameraServerURL.RESET_RTSP);
					sendMessage(CODE_RESET_RTSP, mResponse);
				}
			}
		}.start();
	}

	/**
	 * WiFi
	 */
	public void setSSID(String ssid) {
		// setSSID, setPassword and restartAP all POST to the same SETAP endpoint; only the form
		// fields differ.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair paramSSID = new BasicNameValuePair("ssid", ssid);
		paramList.add(paramSSID);

		new Thread () {
			public void run() {
				synchronized(mLock) {
					mResponse = HttpRequest.doPost(CameraServerURL.SETAP, paramList);
					sendMessage(CODE_SET_TIME, mResponse);
				}
			}
		}.start();
	}

	public void setPassword(String newPwd, String oldPwd) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair paramNewPwd = new BasicNameValuePair("new_passwd", newPwd);
		NameValuePair paramOldPwd = new BasicNameValuePair("old_passwd", oldPwd);
		paramList.add(paramNewPwd);
		paramList.add(paramOldPwd);

		new Thread () {
			public void run() {
				synchronized (mLock) {
					mResponse = HttpRequest.doPost(CameraServerURL.SETAP, paramList);
					sendMessage(CODE_SET_TIME, mResponse);
				}
			}
		}.start();		
	}

	public void restartAP() {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair paramRestart = new BasicNameValuePair("restart", "1");
		paramList.add(paramRestart);

		new Thread () {
			public void run() {
				synchronized (mLock) {
					mResponse = HttpRequest.doPost(CameraServerURL.SETAP, paramList);
					sendMessage(CODE_SET_TIME, mResponse);
				}
			}
		}.start();
	}

	/**
	 * Synchronous form POST of name and md5, with no lock and no callback.
	 */
	public static String saveFile(String fn, String md5) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair paramName = new BasicNameValuePair("name", fn);
		NameValuePair paramMd5 = new BasicNameValuePair("md5", md5);
		paramList.add(paramName);
		paramList.add(paramMd5);
		return HttpRequest.doPost(CameraServerURL.SAVEFILE, paramList);
	}

	/**
	 * tz and id are sent as decimal text; String.valueOf turns a null request into the literal
	 * "null" instead of throwing.
	 */
	public static String authClient( int tz, int id, String request)
	{       
	        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
	        NameValuePair paramTz = new BasicNameValuePair("tz", String.valueOf(tz));
	        NameValuePair paramId = new BasicNameValuePair("id", String.valueOf(id));
	        NameValuePair paramRequest = new BasicNameValuePair("request", String.valueOf(request));
	        paramList.add(paramTz);
	        paramList.add(paramId);
	        paramList.add(paramRequest);
	        return HttpRequest.doPost(CameraServerURL.AUTHCLIENT, paramList);
	}
	//--------------------------------------------------
	// Helper functions
	//--------------------------------------------------
	private void sendMessage(int code, String response) {
		// Every caller holds mLock at this point, so mResponse still holds this request's body
		// when it is copied; arg1 carries the CODE_* value that handleMessage passes on.
		Message msg = new Message();
		msg.arg1 = code;
		msg.obj = new String(mResponse);
		mHandler.sendMessage(msg);
		System.out.print(code + " response is " + response);
	}
}
