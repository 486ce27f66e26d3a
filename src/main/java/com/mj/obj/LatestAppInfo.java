package com.mj.obj;

/**
 * The host app's latest version, as the config announces it.
 */
public class LatestAppInfo {

	private String appName;
	private String packagename;
	private int versionCode;
	private String updatenote;
	private String downloadApkUrl;
	private int checkStrategy;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpdatenote() {
		return updatenote;
	}

	public void setUpdatenote(String updatenote) {
		this.updatenote = updatenote;
	}

	public String getDownloadApkUrl() {
		return downloadApkUrl;
	}

	public void setDownloadApkUrl(String downloadApkUrl) {
		this.downloadApkUrl = downloadApkUrl;
	}

	public int getCheckStrategy() {
		return checkStrategy;
	}

	public void setCheckStrategy(int checkStrategy) {
		this.checkStrategy = checkStrategy;
	}
}
