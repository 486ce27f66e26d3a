/*
 * Writes errors to the system log and, once init has set a file, also appends them with a
 * timestamp and stack trace. The method is synchronized so that appends from several threads do
 * not interleave.
 */
package com.adsdk.android.load;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Logs the SDK's errors and keeps them in a log file in the app's files dir.
 */
public class TrapLogUtil {

	private static final String TAG = "ZhuamobSDK";
	private static final String LOG_FILE = "zhuamob_error.log";
	/**
	 * Stays null until init runs; before that, logE reaches the system log only.
	 */
	private static File logFile;

	public static void init(Context context) {
		logFile = new File(context.getFilesDir(), LOG_FILE);
	}

	public static synchronized void logE(String msg, Throwable t) {
		Log.e(TAG, msg, t);
		if (logFile == null) {
			return;
		}
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(logFile, true));
			writer.println(new Date() + " " + msg);
			if (t != null) {
				t.printStackTrace(writer);
			}
			writer.close();
		} catch (Exception e) {
			Log.w(TAG, "write error log failed: " + e.getMessage());
		}
	}
}
