/*
 * Appends timestamped free-text odometer lines to a log file in its own directory, using one
 * shared instance that is created on first use. Each writeOdometerToLog call gets the file from
 * getFile, which opens an append stream. writeStringToFile writes one line through that stream and
 * closes it. reset drops the file, so the next line goes to a newly named file.
 */
package com.velmelio.dfss.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class OdometerLogUtil {
	/**
	 * Created with its parents by the constructor; the trailing slash matters because names are
	 * appended directly.
	 */
	private String LOGDIR = "/mnt/sdcard/DFSS/OdometerLog/";
	private FileOutputStream mFOS = null;
	private File mCurrentFile = null;
	private static OdometerLogUtil instance = null;
	
	private OdometerLogUtil() {
		File dir = new File(LOGDIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static OdometerLogUtil create() {
		if (instance == null) {
			instance = new OdometerLogUtil();
		}
		return instance;
	}
	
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
	 * Opens a new append stream each call; the stream is closed again by writeStringToFile. If
	 * opening fails, mFOS is null and the write is skipped.
	 */
	public File getFile() {
		if (mCurrentFile == null) {
			Date d = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
			// Names keep the "GPSLog_" prefix, but they live in LOGDIR. Names have second
			// resolution, so two files opened in the same second share one name and get appended
			// together.
			String fileName = "GPSLog_" + dateFormat.format(d);
			mCurrentFile = new File(LOGDIR + fileName);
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
	
	public void writeOdometerToLog(String string) {
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
		String t = dateFormat.format(d) + "  ";
		// Each line is the timestamp, two spaces, the caller's text, then a newline.
		writeStringToFile(t + string + "\n", getFile());
	}
	
	
	/**
	 * Ignores the file argument and uses the stream that getFile just opened. It returns silently
	 * when that open failed.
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
