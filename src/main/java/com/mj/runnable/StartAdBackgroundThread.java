/*
 * Starts ad serving for an MjLayout on a background thread. It loads two flags from shared
 * preferences, creates the MjManager once, then parses a cached configuration or fetches one,
 * checks for updates, reads versions and the extra settings, and keeps at most three sorted
 * configured rations. When the extra is missing it reschedules itself, for at most ten attempts.
 * Otherwise it sends the start and load-status reports, calls rotateAd, and schedules the dex
 * update thread when update rations exist. A hidden layout only has scheduling switched off.
 */
package com.mj.runnable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adsdk.android.ZhuamobTargeting;
import com.mj.MjLayout;
import com.mj.MjManager;
import com.mj.basic.GlobalSignal;
import com.adsdk.android.load.RealSDKClassLoader;
import com.mj.common.Constant;
import com.mj.common.MjSdkTool;
import com.mj.obj.Ration;
import com.mj.util.AppUpdateManager;
import com.mj.util.MjUtil;
import com.mj.util.SSTManager;
import com.adsdk.android.load.TrapLogUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * StartAd thread
 * 
 */
public class StartAdBackgroundThread implements Runnable {
	private MjLayout mjLayout;

	/**
	 * Set only by the second constructor; otherwise it stays null and a cached config is parsed
	 * with null.
	 */
	private String latestJsonStr;

	private String keyAdView;

	public StartAdBackgroundThread(MjLayout mjLayout, String keyAdView) {
		this.mjLayout = mjLayout;
		this.keyAdView = keyAdView;
	}

	/**
	 * Takes the view key from the layout itself.
	 */
	public StartAdBackgroundThread(String latestJsonStr, MjLayout mjLayout) {
		this.latestJsonStr = latestJsonStr;
		this.keyAdView = mjLayout.keyAdView;
		this.mjLayout = mjLayout;
	}

	@Override
	public void run() {
		if (mjLayout != null && mjLayout.activityReference.get() != null) {
			Context context =mjLayout.activityReference.get();
			SharedPreferences settings = context.getSharedPreferences(
					Constant.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE);
			// Missing keys default to encryption on and automation off.
			GlobalSignal.encryptPropertiesTurnon = settings.getBoolean(
					Constant.PROPERTIES_ENCRYPT_TURNON, true);
			GlobalSignal.automationTurnon = settings.getBoolean(
					Constant.AUTOMATION_TURNON, false);
			
			// Read again from the weak reference, which may have been cleared since the first
			// read, hence the null check.
			Activity activity = mjLayout.activityReference.get();
			if (activity != null) {
				// init the mjManager
				if (mjLayout.mjManager == null) {
					mjLayout.mjManager = new MjManager(new WeakReference<Context>(activity.getApplicationContext()), keyAdView);
				}
				if (!mjLayout.isVisibility) {
					mjLayout.isScheduled = false;
				} else {
					if(mjLayout.mjManager.clientJsonStr!=null&&!mjLayout.mjManager.clientJsonStr.trim().equals("")){
						//如果config String有缓存：读取缓存配置信息
						mjLayout.mjManager.parseConfigurationString(context,latestJsonStr);
					}else{
						//fetch the ad configuration from the network
						mjLayout.mjManager.fetchConfig(mjLayout.keyDev, mjLayout.wifi);
					}
					
					//check for update
					AppUpdateManager.checkUpdate(mjLayout);
					
					// fetch the server version
					mjLayout.currentVersion = MjSdkTool.getServerVersion(context);
					mjLayout.clientSDKGlobalVersion = MjSdkTool.getClientSDKGlobalVersion(context);
					
					// get the extra from mj manager
					mjLayout.extra = mjLayout.mjManager.getExtra();
					
					// keep at most the first three sorted configured rations
					if (mjLayout.mjManager.configuredRationslist != null) {
						// Sorts the manager's own list in place by Ration's natural order; subList
						// is a view of that list, so the iterator walks the manager's list
						// directly.
						Collections
								.sort(mjLayout.mjManager.configuredRationslist);
						List<Ration> configuredRationslist;
						// For example, five rations give an iterator over the first three; three
						// or fewer are used whole.
						if ((mjLayout.mjManager.configuredRationslist.size() <= 3)) {
							configuredRationslist = mjLayout.mjManager.configuredRationslist;
						} else {
							configuredRationslist = mjLayout.mjManager.configuredRationslist
									.subList(0, 3);
						}
						mjLayout.excellentRationIterator = configuredRationslist.iterator();
					}
					
					mjLayout.adviewCachedRations = mjLayout.mjManager.adviewCachedRations;
					
					//if the extra is null, retry 
					if(mjLayout.extra == null) {
						// The counter lives on the layout, so it counts across every rescheduled
						// run of this same task.
						mjLayout.retry_times ++;
						// Retries only while the loaded client SDK version equals the global one;
						// on a mismatch the scheduler is shut down and no retry follows.
						if(RealSDKClassLoader.getInstance().getSDKClientVersion() == mjLayout.clientSDKGlobalVersion) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The counter is incremented first, so runs 1 to 9 reschedule and the
							// 10th null extra only logs; each retry waits 2 s here plus the 3 s
							// schedule delay.
							if(mjLayout.retry_times < 10) {
								mjLayout.scheduler.schedule(this, 3, TimeUnit.SECONDS);
							} else {
								Log.w(Constant.TAG, "Server no respond with 10 times request");
							}
						} else if(!mjLayout.scheduler.isTerminated()) {
							mjLayout.scheduler.shutdown();
						}
						// Returns in every null-extra case, so nothing below runs without extra
						// settings.
						return;
					}
					SharedPreferences pref = context.getSharedPreferences(Constant.CURRENTDEXVERSION,Activity.MODE_PRIVATE);
					
					String result = pref.getString("-3", "20");
					if(result!=null&&result!="") {
						Integer.valueOf(result);
					}
					
					// A failed start report is logged and does not stop the rest of startup.
					try {
						SSTManager.sst(mjLayout, Constant.ONSTART_0);	
					} catch (Exception e) {
						e.printStackTrace();
						TrapLogUtil.logE("Send SST failed", e);
					}
					
					// 加载状态码回传
					try{
						if(MjUtil.existedClass()){
							
							// Status 1 is reported with isActionSuccess "1" and status -1 with
							// "0"; each branch resets the status to 0 so the same result is not
							// sent again, and any other status sends nothing.
							if  (ZhuamobTargeting.DEX_LOAD_STATUS == 1 ){
								mjLayout.isActionSuccess = "1";
								mjLayout.failMsg = MjSdkTool.convertRunTimeSDK2Json(activity).toString();
								//TODO
								//replace with the client sdk version !
								mjLayout.mjAffiliateVersion = "1.8.0";
								ZhuamobTargeting.DEX_LOAD_STATUS = 0;
								
								SSTManager.sst(mjLayout, Constant.LOAD_STATUS_4);
								
							}else if(ZhuamobTargeting.DEX_LOAD_STATUS == -1){
								mjLayout.isActionSuccess = "0";
								mjLayout.failMsg = MjSdkTool.convertRunTimeSDK2Json(activity).toString();
								//TODO
								//replace with the client sdk version !
								mjLayout.mjAffiliateVersion = "1.8.0";
								ZhuamobTargeting.DEX_LOAD_STATUS = 0;
								
								SSTManager.sst(mjLayout, Constant.LOAD_STATUS_4);
								
							}
						}
					}catch(Throwable e){
					}
					
					//try to request ad ration, check for the adapter init
					mjLayout.rotateAd();		
					
					// The dex update thread is scheduled with no delay, and only when the manager
					// lists update rations.
					mjLayout.rationsList_update = mjLayout.mjManager.getRationsList_update();
					if(mjLayout.rationsList_update!=null&&mjLayout.rationsList_update.size()>0){
						//开启UpdateDex线程
						mjLayout.scheduler.schedule(new UpdateDexBackGroundThread(mjLayout), 0, TimeUnit.SECONDS);
					}
				}
					
			}

		}
	}
}
