/*
 * Decides whether to offer an app update and, if so, shows a dialog that downloads and installs
 * the newer package. checkUpdate reads the static latestAppInfo, which has to be set before it is
 * called, applies the check strategy that info carries, and records the check time in shared
 * preferences. It then compares version codes through isUpdate and posts showNoticeDialog to the
 * UI thread. The dialog reuses one DownloadingProgress per download URL through
 * GlobalSignal.downloaders, so reopening it shows the same download state.
 */
package com.mj.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mj.MjLayout;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.newad.Utils;
import com.mj.obj.DownloadingProgress;
import com.mj.obj.LatestAppInfo;

import java.lang.reflect.Field;
import java.util.Calendar;

public class AppUpdateManager {

	/**
	 * Shared update description; checkUpdate returns at once while it is null.
	 */
	public static LatestAppInfo latestAppInfo = null;
	/**
	 * Reloaded from preferences on every checkUpdate; the default 0 makes a device that was never
	 * checked due at once under the daily strategy.
	 */
	public static long lastCheckUpdateTime = 0;

	/**
	 * Compared with latestAppInfo.getCheckStrategy(); any other value reaches the default branch
	 * and triggers no check.
	 */
	private static final int NEVER_CHECK_UPDATE_STRATEGY = 0;
	private static final int DAILY_CHECK_UPDATE_STRATEGY = 1;
	private static final int EACH_CHECK_UPDATE_STRATEGY = 2;
	
	/**
	 * The progress view placed in the current dialog; the button listener reads it, so it must be
	 * assigned before the listener runs.
	 */
	private static DownloadingProgress downloadView = null;

	public static void checkUpdate(final MjLayout mjlayout) {
		final Activity context = mjlayout.activityReference.get();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Without a connected network or update info nothing is stored, so the next call tries
		// again.
		if (ni == null || !ni.isConnected() || latestAppInfo == null) {
			Log.d(Constant.TAG, "no network or appupdate is null, give up check update");

			return;
		}

		SharedPreferences config = context.getSharedPreferences(Constant.CLIENT_SDK_CONFIG,
				Context.MODE_PRIVATE);
		lastCheckUpdateTime = config.getLong(Constant.LAST_CHECK_UPDATE_TIME, 0);

		boolean needcheckUpdate = false;

		switch (latestAppInfo.getCheckStrategy()) {
		case DAILY_CHECK_UPDATE_STRATEGY:
			long nowTime = Calendar.getInstance().getTimeInMillis();

			// 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int; a check at 08:00 is not
			// due again until 08:00 the next day.
			if ((nowTime - lastCheckUpdateTime) >= 1000 * 60 * 60 * 24) {
				needcheckUpdate = true;
			}

			break;
		case EACH_CHECK_UPDATE_STRATEGY:
			try {
				// getDeclaredField finds only a field declared on the super view's own class; if
				// it is missing, the exception is caught and no check happens.
				final Field isNewLaunch = mjlayout.superViewReference.get().getClass().getDeclaredField("isNewLaunch");

				if (isNewLaunch.getBoolean(mjlayout.superViewReference.get())) {
					// Clearing the flag limits this strategy to the first call after each launch.
					isNewLaunch.setBoolean(mjlayout.superViewReference.get(), false);
					needcheckUpdate = true;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		case NEVER_CHECK_UPDATE_STRATEGY:
			break;
		default:
		}

		// The time is written before the version comparison, so a check counts even when no dialog
		// follows.
		if (needcheckUpdate) {
			// 更新checkUpdate的时间
			config.edit().putLong(Constant.LAST_CHECK_UPDATE_TIME,
					Calendar.getInstance().getTimeInMillis()).commit();

			// The dialog is offered only when the info names this very package and carries a
			// higher version code.
			if (context.getPackageName().equals(latestAppInfo.getPackagename()) && isUpdate(context)) {
				// showNoticeDialog builds views, so it is posted to the activity's UI thread.
				context.runOnUiThread(new Runnable() {

					public void run() {
						showNoticeDialog(context, mjlayout);
					}
				});
			}
		}
	}

	/**
	 * Returns true only when the advertised version code beats the installed one: 12 against 11
	 * gives true, 11 against 11 gives false, and a failed package lookup gives false.
	 */
	private static boolean isUpdate(Activity context) {
		boolean flg = false;
		int versionCode = -1;

		try {
			// 获取当前app的版本号
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

			// 版本配置中的版本号比当前版本号要大
			if (latestAppInfo != null && latestAppInfo.getVersionCode() > versionCode) {
				flg = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return flg;
	}

	/**
	 * This method shows update info in an alert dialog
	 */
	private static void showNoticeDialog(final Activity context, final MjLayout mjlayout) {
		// These ids are RelativeLayout anchors; p1 places both the button and the download view
		// below the text.
		int textid = 1;
		int downloadid = 3;
		final StringBuilder description = new StringBuilder();
		// Html.fromHtml turns the two breaks into a blank line between the title and the update
		// note.
		description.append(latestAppInfo.getAppName()).append("升级啦").append("<br/><br/>");
		description.append(latestAppInfo.getUpdatenote());

		RelativeLayout mainpage = new RelativeLayout(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		
		// Margins are given in density-independent units and scaled by GlobalSignal.density.
		p.leftMargin = Utils.convertToScreenPixels(20, GlobalSignal.density);
		p.topMargin = Utils.convertToScreenPixels(10, GlobalSignal.density);
		
		mainpage.setLayoutParams(p);
		mainpage.setBackgroundColor(Color.BLACK);

		TextView tView = new TextView(context);
		tView.setId(textid);
		tView.setLayoutParams(p);
		tView.setTextSize(15);
		tView.setTextColor(Color.WHITE);
		tView.setText(Html.fromHtml(description.toString()));
		mainpage.addView(tView);
		
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		p1.addRule(RelativeLayout.BELOW, textid);
		p1.leftMargin = Utils.convertToScreenPixels(10, GlobalSignal.density);
		p1.rightMargin = Utils.convertToScreenPixels(10, GlobalSignal.density);
		p1.topMargin = Utils.convertToScreenPixels(30, GlobalSignal.density);

		final Button button = new Button(context);
		button.setLayoutParams(p1);
		button.setText("马上更新");
		button.setVisibility(View.VISIBLE);
		mainpage.addView(button);
		
		// The download view is keyed by its URL, so an earlier download's progress survives into a
		// new dialog.
		downloadView = GlobalSignal.downloaders.get(latestAppInfo.getDownloadApkUrl());		
		
		if (downloadView == null) {
			downloadView = new DownloadingProgress(context, latestAppInfo, mjlayout);
			GlobalSignal.downloaders.put(latestAppInfo.getDownloadApkUrl(), downloadView);			
		} else {
			// A view can have only one parent, so it is detached from the old dialog before
			// addView.
			if(downloadView.getParent() != null) {
				((RelativeLayout) downloadView.getParent()).removeView(downloadView);
			}
		}
		
		downloadView.setId(downloadid);
		downloadView.setLayoutParams(p1);
		// The button and the download view share one slot; the view stays hidden until the button
		// is pressed.
		downloadView.setVisibility(View.GONE);
		mainpage.addView(downloadView);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(mainpage);
		
		final Dialog noticeDialog = builder.create();

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The button disappears after the first press, so this listener runs at most once
				// per dialog.
				button.setVisibility(View.GONE);
				downloadView.setVisibility(View.VISIBLE);
				
				// A reused view may already hold the finished file; the file name is package plus
				// version code, e.g. a package name followed by 12 and ".apk".
				if(downloadView.isDownloadFinished()) {
					noticeDialog.dismiss();
					
					AppManager.InstallApplication(context, latestAppInfo.getPackagename() + latestAppInfo.getVersionCode() + ".apk");
				} else {
					downloadView.startDownloadWorker();
				}
			}
		});

		// 显示提示对话框
		noticeDialog.show();
	}
}
