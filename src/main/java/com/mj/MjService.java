/*
 * Handles one ad-click intent, checking the extras in this order: url, downloadurl, tel. A
 * download runs on a new thread, saves the file to DOWNLOAD_DIR as app_name plus ".apk", then
 * installs it. START_NOT_STICKY keeps the system from restarting the service with a null intent.
 */
package com.mj;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.mj.common.Constant;
import com.mj.util.ApacheUtility;
import com.mj.util.AppManager;

import java.io.File;
import java.io.IOException;

/**
 * Carries out an ad click: "url" opens the page, "downloadurl" with "app_name" downloads the app
 * and installs it, "tel" dials the number.
 */
public class MjService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service may receive a null intent.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra("url");
		final String downloadUrl = intent.getStringExtra("downloadurl");
		String tel = intent.getStringExtra("tel");
		if (url != null) {
			// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (downloadUrl != null) {
			// Without app_name, string concatenation gives "null.apk".
			final String file = intent.getStringExtra("app_name") + ".apk";
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ApacheUtility.SaveUrlToFile(downloadUrl, new File(Constant.DOWNLOAD_DIR + file));
						AppManager.InstallApplication(MjService.this, file);
					} catch (IOException e) {
						Log.w(Constant.TAG, "download " + downloadUrl + " failed: " + e.getMessage());
					}
				}
			}).start();
		} else if (tel != null) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return START_NOT_STICKY;
	}
}
