/*
 * Appends timestamped location fixes as text lines to a log file under a fixed directory, through
 * one shared instance that is created on first use. Each write first calls getFile, which picks
 * the file name once from the clock and opens an append stream into mFOS. writeStringToFile then
 * writes the line through that stream and closes it. reset forgets the current file, so the next
 * write starts a new one.
 */
package com.velmelio.dfss.utils;

import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class GPSSaver {
	
	/**
	 * File names are appended to this path directly, so the trailing slash is needed.
	 */
	private String GPSLOGDIR = "/mnt/sdcard/DFSS/GPS/";
	private FileOutputStream mFOS = null;
	/**
	 * Null until the first write after construction or reset, then kept so every later line goes
	 * to the same file.
	 */
	private File mCurrentFile = null;
	private static GPSSaver mInstance = null;
	
	/**
	 * Builds the whole directory chain if it is absent, before any file is opened in it.
	 */
	private GPSSaver() {
		File dir = new File(GPSLOGDIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	public static GPSSaver create() {
		if (mInstance == null) {
			mInstance = new GPSSaver();
		}
		return mInstance;
	}
	
	/**
	 * Call this between sessions; the next write then takes a new name from the clock.
	 */
	public void reset() {
		mCurrentFile = null;
		if (mFOS != null) {
			try {
				mFOS.flush();
				mFOS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mFOS = null;
		}
	}
	
	/**
	 * Opens a fresh append stream on every call, so each write goes through getFile() first; if
	 * opening fails, mFOS is null and the write is skipped.
	 */
	public File getFile() {
		if (mCurrentFile == null) {
			Date d = new Date(System.currentTimeMillis());
			// The name has second resolution. If reset and the next write fall in the same second,
			// the name repeats and the append stream adds to the existing file.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
			String fileName = "GPSLog_" + dateFormat.format(d);
			mCurrentFile = new File(GPSLOGDIR + fileName);
			Log.d("GPSSaver", "create file " + mCurrentFile.getAbsolutePath());
		}
		try {
			mFOS = new FileOutputStream(mCurrentFile, true);
		} catch (FileNotFoundException e) {
			mFOS = null;
			e.printStackTrace();
		}
		return mCurrentFile;
	}
	
	public void writeGPSToLog(Location location) {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String t = dateFormat.format(d) + "  ";
		// The fields are latitude, longitude, speed and accuracy, each separated by two spaces.
		String msg = location.getLatitude() + "  " + location.getLongitude() + 
				"  " + location.getSpeed() + "  " + location.getAccuracy();
		writeStringToFile(t + msg + "\n", getFile());
	}
	
	public void writeGPSToLog(Location location, String locationID) {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String t = dateFormat.format(d) + "  ";
		// Same layout as the other overload, but with a "locationID:" prefix and a single space
		// before the latitude.
		String msg = "locationID:" + locationID + " " + location.getLatitude() + "  " + location.getLongitude() + 
				"  " + location.getSpeed() + "  " + location.getAccuracy();
		writeStringToFile(t + msg + "\n", getFile());
	}
	
	/**
	 * Writes through mFOS, not through the file argument, and closes the stream after one write,
	 * so every line needs its own getFile call first.
	 */
	public void writeStringToFile(String str, File file) {
		if (mFOS == null) {
			return;
		}
		try {
			mFOS.write(str.getBytes());
			mFOS.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
