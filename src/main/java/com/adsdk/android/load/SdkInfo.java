package com.adsdk.android.load;

/**
 * One recorded SDK file: its network id, version and path.
 */
public class SdkInfo {

	private int id;
	private int version;
	private String filePath;

	public SdkInfo(int id, int version, String filePath) {
		this.id = id;
		this.version = version;
		this.filePath = filePath;
	}

	public int getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * The API properties file that ships beside the SDK file: same name, ".properties".
	 */
	public String getConfigFilePath() {
		int dot = filePath.lastIndexOf('.');
		return (dot > filePath.lastIndexOf('/') ? filePath.substring(0, dot) : filePath) + ".properties";
	}
}
