/*
 * Holds process-wide SDK state. Public static fields and maps are shared by every caller, and
 * instance flags sit on a single eagerly created instance that getInstance returns. Only
 * handleWithError and requestAdResult are volatile, so they are the only fields with guaranteed
 * cross-thread visibility. Class initialisation fills two static maps keyed by network id, one
 * holding display names and one holding SDK versions. The click time range lives in
 * SharedPreferences, not only in memory.
 */
package com.mj.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.mj.common.Constant;
import com.mj.obj.DownloadingProgress;

import java.util.HashMap;
import java.util.Map;

public class GlobalSignal {
	private static GlobalSignal instance = new GlobalSignal();
	
	public static boolean isAppNewStart = true;
	
	public static double density;
	
	public static boolean isTimerStart = false;
	
	public static boolean encryptPropertiesTurnon = true;
	
	public static boolean automationTurnon = false;
	
	public static long currentServerTime = 0;
	
	//最大的累加时间
	public static long maxTimeGap = 30 * 60 * 1000;
	
	//当前是否有，广告填充
	public static boolean isAdfill = true;
	
	private int callbackTimeout = 10000;
	 
	private boolean hasCallback = false;
	
	//是否正在下载
	private boolean downloading = false;

	private volatile boolean handleWithError = false;
	
	private boolean cnzzEnable = true;
	
	private volatile  int requestAdResult = 0; //表示广告请求结果。
	
	private GlobalSignal() {

	}
	
	public static Map<String ,DownloadingProgress> downloaders = new HashMap<String ,DownloadingProgress>();
	
	//保存下载包的状态
	public static Map<String ,Integer> downloadingStatusMapping = new HashMap<String ,Integer>();
	
	private int clickTimeRange = 15* 1000;
	
	/**
	 * Built once at class load from the external storage root and a fixed subfolder.
	 */
	private String shareSDKDexDir = Environment.getExternalStorageDirectory() + "/MJ/share/";
	
	public static GlobalSignal getInstance() {
		
		return instance;
	}

	public int getCallbackTimeout() {
		return callbackTimeout;
	}

	public int requestAdResult() {
		return requestAdResult;
	}

	public void setRequestAdResult(int requestAdResult) {
		this.requestAdResult = requestAdResult;
	}

	public void setCallbackTimeout(int callbackTimeout) {
		this.callbackTimeout = callbackTimeout;
	}
	
	public boolean HasCallback() {
		return hasCallback;
	}

	public void setCallback(boolean hasCallback) {
		this.hasCallback = hasCallback;
	}
	
	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	
	public static Map<Integer, String> networkMapping;
	static {
		if (networkMapping == null) {
			networkMapping = new HashMap<Integer, String>();
			// Ids 1 and 33 have a name here but no entry in networkVersionMapping, so a version
			// lookup for them returns null.
			networkMapping.put(1, "抓猫互推");
			networkMapping.put(2, "亿动智道");
			networkMapping.put(3, "有米");
			networkMapping.put(5, "架势");
			networkMapping.put(6, "Wooboo");
			networkMapping.put(7, "多盟");
			networkMapping.put(8, "AdChina");
			networkMapping.put(9, "Vpon");
			networkMapping.put(10, "Adtouch");
			networkMapping.put(11, "安沃");
			networkMapping.put(12, "百度");
			networkMapping.put(13, "力美");
			networkMapping.put(14, "AdMob");
			networkMapping.put(16, "Airad");
			networkMapping.put(18, "AppMedia");
			networkMapping.put(26, "帷千动媒");
			networkMapping.put(27, "天幕");
			networkMapping.put(28, "艾德斯奇");
			networkMapping.put(30, "飞云");
			networkMapping.put(33, "腾讯");
			networkMapping.put(37, "91点动");
			networkMapping.put(38, "随踪");
			networkMapping.put(39, "优友");
			networkMapping.put(21, "InMobi");
			networkMapping.put(4, "Wiyun");
		}
	}

	public String getShareSDKDexDir() {
		return shareSDKDexDir;
	}

	public void setShareSDKDexDir(String shareSDKDexDir) {
	}
	
	
	
	public static Map<Integer, String> networkVersionMapping;
	static {
		if (networkVersionMapping == null) {
			networkVersionMapping = new HashMap<Integer, String>();
			networkVersionMapping.put(2, "2.0.2");
			networkVersionMapping.put(3, "4.0.0");
			networkVersionMapping.put(5, "3.5");
			networkVersionMapping.put(6, "2.3.0");
			networkVersionMapping.put(7, "3.2.0");
			networkVersionMapping.put(8, "2.5.2");
			networkVersionMapping.put(9, "3.2.8");
			networkVersionMapping.put(10, "3.0");
			networkVersionMapping.put(11, "3.1");
			networkVersionMapping.put(12, "3.0");
			networkVersionMapping.put(13, "2.4.0");
			networkVersionMapping.put(14, "6.2.1");
			networkVersionMapping.put(16, "1.3.3");
			networkVersionMapping.put(18, "1.1.0");
			networkVersionMapping.put(26, "3.0.4");
			networkVersionMapping.put(27, "3.1.0");
			networkVersionMapping.put(28, "5.1.5");
			networkVersionMapping.put(30, "4.4");
			networkVersionMapping.put(37, "1.01");
			networkVersionMapping.put(38, "1.3");
			networkVersionMapping.put(39, "3.2.0");
			networkVersionMapping.put(21, "3.6.2");
			networkVersionMapping.put(4, "4.0.0");
		}
	}

	public boolean isHandleWithError() {
		return handleWithError;
	}

	public void setHandleWithError(boolean handleWithError) {
		this.handleWithError = handleWithError;
	}

	public boolean isCnzzEnable() {
		return cnzzEnable;
	}

	public void setCnzzEnable(int isCnzzEnable) {
		// Only the value 1 enables the flag; 0, 2, -1 or any other int disables it.
		if(isCnzzEnable == 1){
			this.cnzzEnable = true;
		}else{
			this.cnzzEnable = false;
		}
	}
	
	public boolean removeAdTurnon = true;
	
	public boolean isRemoveAdTurnon() {
		return removeAdTurnon;
	}

	public void setRemoveAdTurnon(boolean removeAdTurnon) {
		this.removeAdTurnon = removeAdTurnon;
	}


	/**
	 * Stored in milliseconds: 2 * 60 * 1000 = 120,000.
	 */
	public long adbackTimerange = 2 * 60 * 1000; // 开始时候默认两分钟

	public long getAdbackTimerange() {
		return this.adbackTimerange;
	}

	public void setAdbackTimerange(int adbackTimerange) {
		// The argument is in seconds; for example, 120 becomes 120,000 ms. The int product
		// overflows once the argument exceeds about 2.1 million seconds.
		this.adbackTimerange = adbackTimerange * 1000;
	}



	/**
	 * 获取点击广告时，判断广告需要停留多长的时间才算进入广告，单位ms.默认为2000ms.
     */
	public int getClickTimeRange(Context context) {
		
		// The value is re-read from the CLIENT_SDK_CONFIG preferences on every call and overwrites
		// the in-memory field. Its 15,000 initial value is therefore never returned.
		SharedPreferences settings = context.getSharedPreferences(Constant.CLIENT_SDK_CONFIG,
				Context.MODE_PRIVATE);
		
		this.clickTimeRange = settings.getInt(Constant.CLICK_TIME_RANGE, 2000);
		return clickTimeRange;
	}

	public void setClickTimeRange(Context context,int clickTimeRange) {
		
		SharedPreferences settings = context.getSharedPreferences(Constant.CLIENT_SDK_CONFIG,
				Context.MODE_PRIVATE);
		
		// The argument is in seconds and is stored in ms, so 3 becomes 3000, the unit the getter
		// returns. commit() writes synchronously.
		settings.edit()
		.putInt(Constant.CLICK_TIME_RANGE, clickTimeRange * 1000).commit();
	}


}
