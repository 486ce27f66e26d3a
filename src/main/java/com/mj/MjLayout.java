/*
 * Runs the ad cycle. Construction gathers display size, density, device ids and network type. A
 * visible window schedules a StartAdBackgroundThread on the single-thread scheduler. rotateAd
 * walks the ration iterator: for each ration it posts HandleAdUIThread to the main thread and
 * waits on callbackTimeoutListener, moves on while the handle-error flag is set, then reschedules
 * after extra.cycleTime when auto-set is on. Report calls queue records on one reporter thread,
 * which fills the shared record fields before calling SSTManager.sst.
 */
package com.mj;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.newad.Utils;
import com.mj.obj.Extra;
import com.mj.obj.Ration;
import com.mj.runnable.HandleAdUIThread;
import com.mj.runnable.StartAdBackgroundThread;
import com.mj.util.SSTManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The core of the SDK, built by the router: runs the ad cycle (config, rations, adapters), holds
 * the device facts and reports what happens to the server and to the MjInterface.
 */
public class MjLayout extends RelativeLayout {

	/**
	 * Weak references keep the layout from holding the activity and super view alive.
	 */
	public WeakReference<Activity> activityReference;
	public WeakReference<RelativeLayout> superViewReference;
	public String keyAdView;
	/**
	 * Set to the device id in init.
	 */
	public String keyDev = "";
	public boolean wifi = false;
	public Extra extra;
	public Location location;
	public int width;
	public int height;
	/**
	 * The ration being handled. A null ration reports as type 0 and falls back to the SDK version
	 * in convertRequestVersion.
	 */
	public Ration nextRation;
	public MjAdapter adapter;
	public MJAdapterFinder adapterFinder = new MJAdapterFinder();
	public MjManager mjManager;
	public Handler handler = new Handler(Looper.getMainLooper());
	public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	public String consumeAppid = "";
	public String consumeUserid = "";
	public String mjAffiliateVersion = Constant.MJ_SDK_VERSION;
	/**
	 * These five fields are written only inside report's task, just before SSTManager.sst runs, so
	 * they describe the record being sent.
	 */
	public String isActionSuccess = "1";
	public String failMsg = "";
	public int adType = 0;
	public String eventKey = "";
	public long eventDuration = 0;
	public boolean isActivated = false;
	public boolean screenOn = true;
	public boolean isImpressionFailed = false;
	/**
	 * True from scheduling a cycle until rotateAd ends without rescheduling, or until clean runs;
	 * it stops visibility changes from starting a second cycle.
	 */
	public boolean isScheduled = false;
	public boolean flagForRemoveAd = true;
	public boolean networkEnable = true;
	public boolean isVisibility = false;
	public long handleTime = 0;
	/**
	 * The monitor rotateAd waits on while the main thread handles a ration.
	 */
	public final Object callbackTimeoutListener = new Object();
	public int retry_times = 0;
	public int currentVersion = 0;
	public int clientSDKGlobalVersion = 0;
	/**
	 * Read by rotateAd. A null or exhausted iterator gives one pass with nextRation null.
	 */
	public Iterator<Ration> excellentRationIterator;
	public List<Ration> adviewCachedRations;
	public List<Ration> rationsList_update;

	public String resolution = "";
	public String manufacturer = Build.MANUFACTURER;
	public String osVer = Build.VERSION.RELEASE;
	public String deviceid = "";
	public String imsi = "";
	public int cid = 0;
	public int lac = 0;
	public String bssid = "";
	public String netType = "";
	public int wifiPower = 0;
	public double lat = 0;
	public double lng = 0;
	public double density = 1;

	private MjInterface mjInterface;
	/**
	 * A single thread, so records go out one at a time and in the order they were reported.
	 */
	private ExecutorService reporter = Executors.newSingleThreadExecutor();
	private Button removeButton;
	/**
	 * Stays 0 until the close button is tapped.
	 */
	private long adRemovedTime = 0;
	/**
	 * Maps an event key to its start time in milliseconds. A second begin with the same key
	 * overwrites the first.
	 */
	private Map<String, Long> eventBegins = new HashMap<String, Long>();

	public MjLayout(Activity activity, String keyAdView, RelativeLayout superView) {
		super(activity);
		init(activity, keyAdView, superView);
	}

	/**
	 * Takes the app key from the Mj_APP_KEY manifest meta-data; if it is missing, the key is "".
	 */
	public MjLayout(Context context, AttributeSet attrs, RelativeLayout superView) {
		super(context, attrs);
		String key = "";
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.get("Mj_APP_KEY") != null) {
				key = metaData.get("Mj_APP_KEY").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Inflation may hand a wrapper (a themed context, say) around the activity.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		// The context must be an Activity or wrap one; otherwise this cast throws.
		init((Activity) context, key, superView);
	}

	private void init(Activity activity, String key, RelativeLayout superView) {
		activityReference = new WeakReference<Activity>(activity);
		superViewReference = new WeakReference<RelativeLayout>(superView);
		keyAdView = key;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		density = metrics.density;
		GlobalSignal.density = density;
		// A 1080 by 1920 display gives "1080x1920".
		resolution = width + "x" + height;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			deviceid = tm.getDeviceId() == null ? "" : tm.getDeviceId();
			imsi = tm.getSubscriberId() == null ? "" : tm.getSubscriberId();
		} catch (Exception e) {
			// the system may refuse the device ids to this app
		}
		keyDev = deviceid;
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, networkEnable and wifi are false and netType is "".
		networkEnable = info != null && info.isConnected();
		wifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		netType = wifi ? "WIFI" : (info == null || info.getTypeName() == null ? "" : info.getTypeName());
		if (wifi) {
			WifiInfo wifiInfo = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			bssid = wifiInfo.getBSSID();
			wifiPower = wifiInfo.getRssi();
		}
	}

	public void setMjInterface(MjInterface mjInterface) {
		this.mjInterface = mjInterface;
	}

	/**
	 * Forwarded by the router: a shown window starts a cycle unless one is scheduled.
	 */
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		isVisibility = visibility == View.VISIBLE;
		// The flag is set before scheduling so that repeated visible events start one cycle only.
		// The shutdown check avoids a rejected schedule after clean.
		if (isVisibility && !isScheduled && !scheduler.isShutdown()) {
			isScheduled = true;
			scheduler.schedule(new StartAdBackgroundThread(this, keyAdView), 0, TimeUnit.SECONDS);
		}
	}

	/**
	 * Handles the best ration on the UI thread, rolling over to the next on a handle error, then
	 * schedules the next cycle when the config asks for it.
	 */
	public void rotateAd() {
		do {
			nextRation = excellentRationIterator != null && excellentRationIterator.hasNext() ? excellentRationIterator.next() : null;
			// Cleared before each ration so that an error from the previous one cannot force
			// another rollover.
			GlobalSignal.getInstance().setHandleWithError(false);
			// A notify needs this lock, which is held from the post until wait releases it, so a
			// fast reply from the main thread cannot slip in before the wait starts.
			synchronized (callbackTimeoutListener) {
				handler.post(new HandleAdUIThread(this));
				try {
					// Returns on notify or after the timeout; a timeout of 0 waits until notified.
					callbackTimeoutListener.wait(GlobalSignal.getInstance().getCallbackTimeout());
				} catch (InterruptedException e) {
					// An interrupt, such as shutdownNow from clean, ends the cycle without
					// rescheduling.
					return;
				}
			}
		} while (GlobalSignal.getInstance().isHandleWithError() && excellentRationIterator != null
				&& excellentRationIterator.hasNext());
		if (extra != null && extra.isAutoSet == 1 && !scheduler.isShutdown()) {
			// With cycleTime 30, the next cycle starts 30 seconds after this rotation ends.
			scheduler.schedule(new StartAdBackgroundThread(this, keyAdView), extra.cycleTime, TimeUnit.SECONDS);
		} else {
			// Cleared so that the next visible window can start a new cycle.
			isScheduled = false;
		}
	}

	public String convertRequestVersion() {
		String version = nextRation == null ? null : GlobalSignal.networkVersionMapping.get(nextRation.type);
		return version == null ? Constant.MJ_SDK_VERSION : version;
	}

	private int nextType() {
		return nextRation == null ? 0 : nextRation.type;
	}

	public void reportRequest(String ok, String msg) {
		report(Constant.REQUEST_1, ok, msg, nextType(), "", 0);
		if (mjInterface != null) {
			mjInterface.onRequestAd(nextType());
		}
	}

	public void reportImpression(String ok, String msg, int type) {
		report(Constant.IMPRESSION_2, ok, msg, type, "", 0);
		// "1" reaches the listener as an impression and "0" as a failure. Other values are only
		// reported. A failure marks isImpressionFailed, and nothing shown here clears it.
		if ("0".equals(ok)) {
			isImpressionFailed = true;
		}
		if (mjInterface != null) {
			if ("1".equals(ok)) {
				mjInterface.onImpressionAd(type);
			} else if ("0".equals(ok)) {
				mjInterface.onimpressioinFailed(type);
			}
		}
	}

	public void reportImpression(String appid, String userid, String ok, String msg, int type) {
		// Stored before reporting so that the queued record can pick them up when it is sent.
		consumeAppid = appid;
		consumeUserid = userid;
		reportImpression(ok, msg, type);
	}

	public void reportHandlead(String ok, String msg) {
		report(Constant.HANDLEAD_5, ok, msg, nextType(), "", 0);
	}

	public void countClick() {
		report(Constant.CLICK_3, "1", "", nextType(), "", 0);
		if (mjInterface != null) {
			mjInterface.onClickAd(nextType());
		}
	}

	/**
	 * Sends one record off the UI thread; records go out in the order they are reported.
	 */
	private void report(final String action, final String ok, final String msg, final int type, final String key,
			final long duration) {
		// nextType is read at report time, but the shared fields are only set when the task runs.
		// The single thread keeps two records from mixing their fields.
		reporter.execute(new Runnable() {
			@Override
			public void run() {
				isActionSuccess = ok;
				failMsg = msg;
				adType = type;
				eventKey = key;
				eventDuration = duration;
				SSTManager.sst(MjLayout.this, action);
			}
		});
	}

	/**
	 * Puts a small close button on a shown ad.
	 */
	public void attachRemoveButton(ViewGroup adview) {
		Button button = new Button(getContext());
		button.setText("\u00d7");
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.DKGRAY);
		button.setPadding(0, 0, 0, 0);
		int size = Utils.convertToScreenPixels(24, density);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		// These rules take effect only when adview is a RelativeLayout, and they put the button in
		// the top right corner.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap time is what removeLogic measures from, and the whole super view is
				// emptied.
				adRemovedTime = System.currentTimeMillis();
				removeButton = null;
				superViewReference.get().removeAllViews();
			}
		});
		adview.addView(button, params);
		removeButton = button;
	}

	public void detachRemoveButtonOnHandleFinish() {
		if (removeButton != null && removeButton.getParent() != null) {
			((ViewGroup) removeButton.getParent()).removeView(removeButton);
		}
		removeButton = null;
	}

	/**
	 * False while the ad-back time range since the user removed the ad has not passed.
	 */
	public boolean removeLogic() {
		// With a range of 60000 and a removal 30 seconds ago, 30000 is less than 60000, so the
		// result is false.
		return System.currentTimeMillis() - adRemovedTime >= GlobalSignal.getInstance().getAdbackTimerange();
	}

	public void clean() {
		// Interrupts a waiting rotateAd and refuses all later schedules, so visibility changes no
		// longer start cycles.
		scheduler.shutdownNow();
		isScheduled = false;
		// Posted because views must be changed on the main looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				superViewReference.get().removeAllViews();
			}
		});
	}

	public void onResume(Activity activity) {
		long lastLogout = activity.getSharedPreferences(Constant.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE)
				.getLong(Constant.LAST_LOGOUT_TIME, 0);
		// With no stored pause time (0), nothing is reported. Otherwise an onstart record goes out
		// once the time away exceeds maxTimeGap.
		if (lastLogout > 0 && System.currentTimeMillis() - lastLogout > GlobalSignal.maxTimeGap) {
			report(Constant.ONSTART_0, "1", "", nextType(), "", 0);
		}
	}

	public void onPause(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(Constant.CLIENT_SDK_CONFIG, Context.MODE_PRIVATE);
		// commit writes synchronously, so the pause time is on disk before onPause returns.
		prefs.edit().putLong(Constant.LAST_LOGOUT_TIME, System.currentTimeMillis()).commit();
	}

	public void onEvent(Context context, String key, long duration) {
		report(Constant.EVENT_9, "1", "", nextType(), key, duration);
	}

	public void onEventBegin(Context context, String key) {
		synchronized (eventBegins) {
			eventBegins.put(key, System.currentTimeMillis());
		}
	}

	public void onEventEnd(Context context, String key) {
		Long begin;
		synchronized (eventBegins) {
			begin = eventBegins.remove(key);
		}
		// An end with no matching begin is ignored; the duration is in milliseconds.
		if (begin != null) {
			onEvent(context, key, System.currentTimeMillis() - begin);
		}
	}

	public void onError(Context context, String msg) {
		report(Constant.ERROR_10, "0", msg, nextType(), "", 0);
	}
}
