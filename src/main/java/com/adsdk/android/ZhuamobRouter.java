/*
 * Runs on the runtime-loaded side. It attaches itself as a child of the host layout, reads an app
 * key and a click interval, then builds the ad view named by a configuration and wires a proxy
 * listener to it. The configuration comes from the SDK's config file, gunzipped and Base64-decoded
 * when the encrypt preference is on, with the built-in MJ_CONFIG used if any step throws.
 * Constructor and listener calls are described as class names plus parameter lists whose slots are
 * filled from a numbered map. Touch, visibility and clean calls are then forwarded to the ad view
 * by reflection.
 */
package com.adsdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.adsdk.android.load.APIConfig;
import android.util.Base64;
import com.adsdk.android.load.InvokeController;
import com.adsdk.android.load.MJConfiguration;
import com.adsdk.android.load.MJReader;
import com.adsdk.android.load.RealSDKClassLoader;
import com.adsdk.android.load.SdkInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

public class ZhuamobRouter extends RelativeLayout {

	/**
	 * Static, so clean() on any layout sets it for every router; onStart resets it to false.
	 */
	public static boolean shutDown=false;
	public static boolean isNewLaunch=true;
	
	public static String MJ_VKEY="1";

	/**
	 * Fallback configuration in properties form, joined with the platform line separator. Each
	 * APIConfigs_ entry names a class and, after bars, either a method or parameters written
	 * type&slot. The slot is the key into initParams in startDexMj; for example, the xml
	 * constructor takes slots 100, 101 and 102.
	 */
	private static final String MJ_CONFIG = 
			"listenerAPIs_mj.onImpressionAd=onImpressionAd"+System.getProperty("line.separator")+
			"listenerAPIs_mj.onimpressioinFailed=onimpressioinFailed"+System.getProperty("line.separator")+
			
			"APIConfigs_mj.AdView.setAdViewListener=com.mj.MjLayout|setMjInterface"+System.getProperty("line.separator")+
			"listenerAPIs_mj.onClickAd=onClickAd"+System.getProperty("line.separator")+
			
			"APIConfigs_mj.AdView.constructor.xml=com.mj.MjLayout||android.content.Context&100|android.util.AttributeSet&101|android.widget.RelativeLayout&102"+System.getProperty("line.separator")+
			"APIConfigs_mj.AdView.constructor.code=com.mj.MjLayout||android.app.Activity&103|java.lang.String&104|android.widget.RelativeLayout&102"+System.getProperty("line.separator")+
			
			"APIConfigs_mj.AdView.AdViewListener=com.mj.MjInterface||java.lang.reflect.InvocationHandler&10"+System.getProperty("line.separator")+
			"listenerAPIs_mj.onRequestAd=onRequestAd";

	private Context context;
	private String keyAppID;
	private Object mjInstance;

	public static String CLIENTDEXPATH_VKEY="-1";
	protected static InvokeController invokeController = new InvokeController();
	WeakReference<RelativeLayout> superViewReference;
	MJConfiguration configRepository;
	public static String CLIENT_SDK_CONFIG = "clientSdkConfig";
	public static String CLICK_TIME_RANGE = "clickTimeRange";
	public static String PROPERTIES_ENCRYPT_TURNON = "encrptPropertiesTurnon";

	public ZhuamobListener zhuamobListener;

	/**
	 * Time of the last ACTION_UP, updated on every release even when no click is counted.
	 */
	private long lastClickTime = 0;
	public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * Minimum gap in milliseconds between counted taps; onStart replaces it with the stored
	 * preference, or 2000 if none is stored.
	 */
	private  int clickTimeRange = 2000;
	
	public ZhuamobRouter(Context context) {
		super(context);
	}

	public void setListener(ZhuamobListener listener) {
		this.zhuamobListener = listener;
	}

	public void onStart(Context context, AttributeSet attrs, String appid, RelativeLayout superView, ClassLoader customClassLoader) {
		
		// Reset because clean() sets this static flag to true for all routers.
		shutDown=false;
		RealSDKClassLoader.getInstance().setCustomClassLoader(customClassLoader);
		SharedPreferences settings = context.getSharedPreferences(CLIENT_SDK_CONFIG, Context.MODE_PRIVATE);	
		clickTimeRange = settings.getInt(CLICK_TIME_RANGE, 2000);
		this.context = context;
		
		// An explicit app id wins. Both ZhuamobLayout constructors pass null, so from there the
		// manifest key is used.
		if (appid != null) {
			this.keyAppID = appid;
		} else {
			keyAppID = getSDKKey();
		}

		this.superViewReference = new WeakReference<RelativeLayout>(superView);
		// The caller still holds superView at this point, so get() is not null yet.
		this.superViewReference.get().addView(this);	
		
		startMJSDK(attrs, this);		

	}

	/**
	 * Returns the Mj_APP_KEY metadata value as a string. It stays empty if the metadata bundle or
	 * the key is missing, or if the package lookup fails.
	 */
	private String getSDKKey() {

		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		String key = "";

		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

			Bundle bundle = info.metaData;
			if (bundle != null) {
				Object keyO = bundle.get("Mj_APP_KEY");
				if (keyO != null) {
					key = keyO.toString();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.w("ZhuamobSDK", "Zhuamob SDK getSDKKey Exception:" + e.getMessage());
		}

		return key;
	}

	/**
	 * Reads the whole gzip stream in 256-byte chunks and decodes it as UTF-8. It returns null for
	 * a null stream or on any error; Base64.decode then throws in startDexMj, which selects the
	 * fallback config.
	 */
	public static String gunzip(InputStream inputStream) {
		String result = null;
		if (inputStream != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				GZIPInputStream gzip = new GZIPInputStream(inputStream);
				byte[] buffer = new byte[256];
				int count = 0;
				// read returns -1 only at the end of the stream, so a zero-length read just writes
				// nothing and loops.
				while ((count = gzip.read(buffer)) >= 0) {
					out.write(buffer, 0, count);
				}
				gzip.close();
				result = out.toString("UTF-8");
			} catch (Exception e) {
			}
		}
		return result;
	}

	private void startDexMj(AttributeSet attrs, RelativeLayout superView) {
		 RealSDKClassLoader.getInstance().loadSDKCurrentVersions(context);
		SdkInfo mjSdkInfo = RealSDKClassLoader.getInstance().getCurrentDexSdks().get(1);
		try {
			SharedPreferences settings = context.getSharedPreferences(CLIENT_SDK_CONFIG, Context.MODE_PRIVATE);
			// The encrypted form is the default when the preference is absent.
			if (settings.getBoolean(PROPERTIES_ENCRYPT_TURNON, true)) {
				// mjSdkInfo is first used inside the try, so a null entry also falls back to
				// MJ_CONFIG.
				InputStream in1 = new FileInputStream(mjSdkInfo.getConfigFilePath());
				ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(gunzip(in1), Base64.DEFAULT));
				configRepository = MJReader.read(in);
			} else {
				configRepository = MJReader.read(new FileInputStream(mjSdkInfo.getConfigFilePath()));
			}
		} catch (Exception e) {
			// Any read or decode failure falls back to the built-in config. This call has no guard
			// of its own.
			ByteArrayInputStream in = new ByteArrayInputStream(MJ_CONFIG.getBytes());
			configRepository = MJReader.read(in);
		}

		// Slot numbers match the &N suffixes in the config: 100, 101, 103 and 104 feed the
		// constructors, 102 is the host layout and 10 is the listener handler.
		Map<Integer, Object> initParams = new HashMap<Integer, Object>();

		APIConfig adViewAPI;
		// A layout inflated from XML gets the xml constructor (context, attrs, host); one built in
		// code gets the code constructor (context, app key, host).
		if (attrs != null) {
			initParams.put(100, context);
			initParams.put(101, attrs);
			adViewAPI = configRepository.getAPIConfigs().get("mj.AdView.constructor.xml");
		} else {
			initParams.put(103, context);
			initParams.put(104, keyAppID);
			adViewAPI = configRepository.getAPIConfigs().get("mj.AdView.constructor.code");
		}

		initParams.put(102, superView);

		if (adViewAPI != null) {
			if (adViewAPI.getAPIs().get(0) != null) {
				try {
					mjInstance = invokeController.invokeNewInstance(RealSDKClassLoader.getInstance().getCustomClassLoader(), adViewAPI.getAPIs().get(0), initParams, null);
					// Also published to ZhuamobTracking so its static lifecycle and event calls
					// reach this ad view; a later router overwrites it.
					ZhuamobTracking.setMjInstance(mjInstance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// start listener
		APIConfig adViewListenerAPI = configRepository.getAPIConfigs().get("mj.AdView.AdViewListener");
		if (adViewListenerAPI != null) {
			try {
				if (adViewListenerAPI.getAPIs().get(0) != null) {
					// Slot 10 feeds the InvocationHandler parameter of the listener entry.
					initParams.put(10, new AdViewListenerHandler());
					Object adViewListener = invokeController.invokeNewInstance(RealSDKClassLoader.getInstance().getCustomClassLoader(), adViewListenerAPI.getAPIs().get(0), initParams, "proxy");
					// call interface
					APIConfig setAdViewListenerAPI = configRepository.getAPIConfigs().get("mj.AdView.setAdViewListener");
					if (setAdViewListenerAPI != null) {
						if (setAdViewListenerAPI.getAPIs().get(0) != null) {
							// mjInstance may still be null here if construction failed; any
							// exception from this call is caught below.
							invokeController.invokeListener(RealSDKClassLoader.getInstance().getCustomClassLoader(), setAdViewListenerAPI.getAPIs().get(0), mjInstance, adViewListener,
									adViewListenerAPI.getAPIs().get(0).getClassname());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startMJSDK(AttributeSet attrs, RelativeLayout relativeLayout) {

		startDexMj(attrs, relativeLayout);
	}

	/**
	 * Adds no interception of its own beyond the superclass result. On ACTION_UP it counts a click
	 * only when more than clickTimeRange ms have passed since the previous release. With 2000 and
	 * releases at t, t+1500 and t+3000, only the first counts: each release resets lastClickTime,
	 * so every later gap is 1500.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Long cTime;
		boolean mInterceptTouch = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (mjInstance == null) {
				return mInterceptTouch;
			}
			cTime =  new Date().getTime();
			if(cTime-lastClickTime > clickTimeRange){
				try {
					// getDeclaredMethod finds only methods declared on the ad view's own class,
					// not inherited ones.
					Method countClick = mjInstance.getClass().getDeclaredMethod("countClick");
					countClick.invoke(mjInstance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lastClickTime=cTime;
			break;
		default:
			break;
		}
		mInterceptTouch = super.onInterceptTouchEvent(ev);
		return mInterceptTouch;
	}



	/**
	 * The ad view is told first; the superclass then runs in both branches.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (mjInstance == null) {
			super.onWindowVisibilityChanged(visibility);
		}else{
			try {
				Method onWindowVisibilityChanged = mjInstance.getClass().getDeclaredMethod("onWindowVisibilityChanged", int.class);
				onWindowVisibilityChanged.invoke(mjInstance, visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onWindowVisibilityChanged(visibility);
		}
		
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		if(mjInstance==null){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}	
	

	
	/**
	 * With no ad view, the lookup throws NullPointerException inside the try, which is printed.
	 */
	public void clean(){
		  try {
			  Method clean = mjInstance.getClass().getDeclaredMethod("clean");
			  clean.invoke(mjInstance);
		  } catch (Exception e) {
		  e.printStackTrace();
		  }
	  }

	/**
	 * Receives every call made on the proxy listener and maps it by method name to the host's
	 * ZhuamobListener.
	 */
	@SuppressWarnings("unused")
	private class AdViewListenerHandler implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result = null;
			// Forwarding happens only when args is non-null; a proxy call to a method with no
			// parameters gets null here.
			if (args != null) {				
					try {
						if (method.getName().equals("onRequestAd")) {
							onRequestAd();							
						}
						if (method.getName().equals("onImpressionAd")) {
							onImpressionAd();
						}
						if (method.getName().equals("onimpressioinFailed")) {
							onimpressioinFailed();
						}
						if (method.getName().equals("onClickAd")) {
							onClickAd();
						}	
					} catch (Exception e) {
						Log.w("ZhuamobSDK", "Zhuamob SDK AdViewListenerHandler Exception:" + e.getMessage());
					}
				}

			// Always returns null, so a proxied method must return void or an object type.
			return result;
		}
		
		/**
		 * Each callback is forwarded only when both the ad view and a host listener exist;
		 * otherwise it is dropped.
		 */
		public void onRequestAd() {
			if (mjInstance != null && zhuamobListener != null) {
				zhuamobListener.onRequestAd();
				
			}			
		}

		public void onImpressionAd() {
			if (mjInstance != null && zhuamobListener != null) {
					zhuamobListener.onImpressionAd();
			}
			
		}

		public void onClickAd() {
			if (mjInstance != null && zhuamobListener != null) {
                   zhuamobListener.onClickAd();
             } 
			
		}
		public void onimpressioinFailed(){
			if (mjInstance != null && zhuamobListener != null) {
                zhuamobListener.onimpressioinFailed();
        } 
			
		}
	}

	class RecoryRunnable implements Runnable {

		@Override
		public void run() {
			
		}

	}
}
