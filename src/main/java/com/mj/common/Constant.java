/*
 * Shared string and int constants for the SDK: action codes, report field keys, status codes,
 * preference keys, endpoints, file names and download states. Most fields are public static but
 * not final, so any code can reassign them at runtime. Two of the paths are computed from external
 * storage at class load.
 */
package com.mj.common;

import android.os.Environment;

public class Constant {
	
	/**
	 * env below starts as "PROD"; this value names the test environment.
	 */
	public static String TEST_ENV = "TEST";
	
	public static String CURRENTDEXVERSION = "currentDexVersion";
	
	/**
	 * Name of the SharedPreferences file that GlobalSignal reads and writes the click time range
	 * in, under CLICK_TIME_RANGE.
	 */
	public static String CLIENT_SDK_CONFIG = "clientSdkConfig";
	
	public static String MJ_VKEY = "1"; 
	
	public static String CLIENTDEXPATH_VKEY = "-1"; 
	
	/**
	 * TAG below repeats this version as a separate literal, so changing one does not change the
	 * other.
	 */
	public static final String MJ_SDK_VERSION = "1.8.0";
	
	public static final String CNZZ_SDK_VERSION = "0.6.2.22";
	
	public static final String VERSION = "-2";
	
	public static String TAG = "Zhuamob SDK 1.8.0";
	
	/**
	 * Action codes are strings from "0" to "5", continued by the download codes "6" to "8" and the tracking codes "9" and "10". Each
	 * value must stay distinct.
	 */
	public static String ONSTART_0 = "0";
	
	public static String REQUEST_1 = "1";
	
	public static String IMPRESSION_2 = "2";
	
	public static String CLICK_3 = "3";
	
	public static String LOAD_STATUS_4 = "4";
	
	//用于记录mjlayout上处理handlead中的各种异常错误。
	public static String HANDLEAD_5 = "5";
	
	public static String DOWNLOAD_APP_START = "6";
	
	public static String DOWNLOAD_APP_FAILED = "7";
	
	public static String DOWNLOAD_APP_END = "8";
	
	public static String EVENT_9 = "9";
	
	public static String ERROR_10 = "10";
	
	/**
	 * Server status codes are kept as strings, so they must be compared as text, not as ints.
	 */
	public static String SC_500 = "500"; //表示服务器端错误

	public static String SC_201 = "201";
	
	public static String SC_202 = "202";
	
	/**
	 * 5 * 1000 = 5000 ms.
	 */
	public static final int HTTP_REQUEST_TIMEOUT_MS = 5 * 1000;
	
	public static String env = "PROD";
	
	/**
	 * The short keys from here through correlationid each name one device, session or action
	 * field. Every value in the run is different from the others.
	 */
	public static String deviceid = "de";
	
	public static String typeDev = "ty";
	
	public static String networktype = "ne";
	
	public static String devicesoftwarever = "dv";
	
	public static String phonetype = "ph";
	
	public static String osVer = "os";
	
	public static String resolution = "re";
	
	public static String simOper = "si";
	
	public static String countrycode = "co";
	
	public static String direction = "di";
	
	public static String latlng = "la";
	
	public static String sessionid = "se";
	
	public static String affiliateid = "af";
	
	public static String appid = "ap";
	
	public static String adtype = "ad";
	
	public static String actiontype = "ac";

	public static String actiontime = "at";
	
	public static String testmode = "te";
	
	public static String mjuserid = "mj";
	
	public static String phonenumber = "po";
	
	public static String sendtime = "sn";
	
	public static String channelid = "ch";
	
	public static String versioncode = "ve";
	
	public static String systemtype = "sy";
	
	public static String phonemac = "pac";
	
	public static String bssid = "bsd";
	
	public static String cid = "cid";
	
	public static String lac = "lac";
	
	public static String manufacturer = "mfr";
	
	public static String consumeAppid = "cs";
	
	public static String consumeUserid = "cu";
	
	
	public static String isActionFail = "is";
	
	public static String failMsg = "fa";
	
	public static String failCount = "fc";

	
	public static String mjAffiliateVersion = "mja";
	
	public static String handleToCallback = "htc";
	
	public static String rationRequestid = "rrid";
	
	public static String eventKey = "ek";
	
	public static String eventDuration = "ed";
	
	public static String correlationid = "corid";
	
	public static String urlSst = "http://proxy.adservice.example/";
	
	/**
	 * Where HttpUtils.fetchMjadFromLocal posts its form.
	 */
	public static String localExchangeUrl = "http://192.168.3.7:8080/doExchange2API";
	
    public static final String SST = "sst";
    
    public static final String ZDATA = "zdata";
    
    public static final String STATUS = "status";
    
    public final static String WEB = "web";
    
    public final static String TOKEN = "t";
    
    public final static String CONFIG_STR = "config";
    
    /**
     * A suffix rather than a whole name, since it begins with an underscore and ends in .json.
     */
    public final static String OFFLINE_CONFIG_STR = "_offlineconfig.json";
    
    /**
     * Seven key=value lines joined with the platform line separator, in properties-file form. Keys
     * start with listenerAPIs_mj for listener methods or with APIConfigs_mj for class, constructor
     * and listener wiring. Constructor argument types are separated by "|" and each carries an "&"
     * number.
     */
    public static final String MJ_CONFIG = "listenerAPIs_mj.onImpressionAd=onImpressionAd"
			+ System.getProperty("line.separator")
			+ "APIConfigs_mj.AdView.setAdViewListener=com.mj.MjLayout|setMjInterface"
			+ System.getProperty("line.separator")
			+ "listenerAPIs_mj.onClickAd=onClickAd"
			+ System.getProperty("line.separator")
			+ "APIConfigs_mj.AdView.constructor.xml=com.mj.MjLayout||android.content.Context&100|android.util.AttributeSet&101|android.widget.RelativeLayout&102"
			+ System.getProperty("line.separator")
			+ "APIConfigs_mj.AdView.constructor.code=com.mj.MjLayout||android.app.Activity&103|java.lang.String&104|android.widget.RelativeLayout&102"
			+ System.getProperty("line.separator")
			+ "APIConfigs_mj.AdView.AdViewListener=com.mj.MjInterface||java.lang.reflect.InvocationHandler&10"
			+ System.getProperty("line.separator")
			+ "listenerAPIs_mj.onRequestAd=onRequestAd";
    
    /**
     * Resolved once at class load, so a storage path that changes afterwards is not picked up.
     */
    public static String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/zhuamob/";
    
    /**
     * Keys used inside the app's preferences rather than sent with requests.
     */
    public static String LAST_LOGOUT_TIME = "lastLogoutTime";
    
    public static String CLICK_TIME_RANGE = "clickTimeRange";
    
    public static String PROPERTIES_ENCRYPT_TURNON = "encrptPropertiesTurnon";
    
    public static String AUTOMATION_TURNON = "automation_turn_on";
    
    public static String LAST_CHECK_UPDATE_TIME = "lastCheckUpdateTime";
    
    public static final String DELAYPOST = "delayPost";
    
    public static String RATION_KEY = "ration_key";
    
    /**
     * Download states are the distinct ints 1 to 4, and none of them uses 0.
     */
    public static int APP_DOWNLOAD_STATUS_DOWNLOADING = 1;
    
    public static int APP_DOWNLOAD_STATUS_PAUSE = 2;
    
    public static int APP_DOWNLOAD_STATUS_ERROR = 3;
    
    public static int APP_DOWNLOAD_STATUS_FINISH = 4;
}
