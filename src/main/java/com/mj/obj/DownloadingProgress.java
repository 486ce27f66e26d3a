package com.mj.obj;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mj.MjLayout;
import com.mj.common.Constant;
import com.mj.util.AppManager;
import com.mj.util.MjUtil;
import com.mj.util.SSTManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the app's new version off the UI thread, showing its progress, and installs it.
 */
public class DownloadingProgress extends RelativeLayout {

	private Activity activity;
	private LatestAppInfo appInfo;
	private MjLayout mjLayout;
	private ProgressBar progressBar;
	private TextView percentage;
	private volatile boolean downloading = false;
	private volatile boolean downloadFinished = false;

	public DownloadingProgress(Activity activity, LatestAppInfo appInfo, MjLayout mjLayout) {
		super(activity);
		this.activity = activity;
		this.appInfo = appInfo;
		this.mjLayout = mjLayout;
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(1);
		progressBar.setMax(100);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		percentage = new TextView(activity);
		percentage.setTextColor(Color.WHITE);
		percentage.setText("0%");
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.BELOW, 1);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(percentage, textParams);
	}

	public boolean isDownloadFinished() {
		return downloadFinished;
	}

	public void startDownloadWorker() {
		if (downloading) {
			return;
		}
		downloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		String fileName = appInfo.getPackagename() + appInfo.getVersionCode() + ".apk";
		SSTManager.sst(mjLayout, Constant.DOWNLOAD_APP_START);
		HttpClient client = MjUtil.getHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(appInfo.getDownloadApkUrl()));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			File file = new File(Constant.DOWNLOAD_DIR + fileName);
			file.getParentFile().mkdirs();
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long done = 0;
			int count;
			while ((count = in.read(buffer)) >= 0) {
				out.write(buffer, 0, count);
				done += count;
				if (total > 0) {
					showProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			showProgress(100);
			downloadFinished = true;
			SSTManager.sst(mjLayout, Constant.DOWNLOAD_APP_END);
			AppManager.InstallApplication(activity, fileName);
		} catch (IOException e) {
			SSTManager.sst(mjLayout, Constant.DOWNLOAD_APP_FAILED);
		} finally {
			client.getConnectionManager().shutdown();
			downloading = false;
		}
	}

	private void showProgress(final int percent) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(percent);
				percentage.setText(percent + "%");
			}
		});
	}
}
