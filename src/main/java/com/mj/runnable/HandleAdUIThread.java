/*
 * Runs one ad request round for an MjLayout. It clears per-request state, records whether the host
 * view is shown and the screen is on, and finds an adapter for the layout's next ration. The
 * adapter's handle() runs only when scheduling is on, an adapter exists, the ration passes the
 * ad-fill check, and the view, screen, remove logic and network all allow it. The finally block
 * notifies callbackTimeoutListener, so a thread waiting on that monitor is woken even after an
 * exception.
 */
package com.mj.runnable;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.adsdk.android.ZhuamobTargeting;
import com.mj.MjLayout;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.obj.Ration;
import com.mj.util.MjUtil;
import com.adsdk.android.load.TrapLogUtil;

import java.util.Calendar;

public class HandleAdUIThread implements Runnable{
	private MjLayout mjLayout;
	
	public HandleAdUIThread(MjLayout mjLayout) {
		this.mjLayout = mjLayout;
	}

	@Override
	public void run() {
		try {
			mjLayout.consumeAppid = "";
			mjLayout.consumeUserid = "";
			// A cleared weak reference makes this throw; the catch below then marks the handle as
			// failed.
			View view = mjLayout.superViewReference.get();
			mjLayout.isActivated = view.isShown();

			PowerManager pm = (PowerManager)mjLayout.activityReference.get().getSystemService(Context.POWER_SERVICE);
			mjLayout.screenOn = pm.isScreenOn();

			mjLayout.isImpressionFailed = false;

			// Without this fallback, the name and type reads below would throw.
			if (mjLayout.nextRation == null) { // extreme condition
				Log.e(Constant.TAG, "nextRation is null!");

				// fall back to type 1
				mjLayout.nextRation = new Ration();
				mjLayout.nextRation.type = 1;
			}

			if(MjUtil.existedClass()){
				String rationInfo = String.format("request ad:\nname: %s",
						mjLayout.nextRation.name);
				if(ZhuamobTargeting.getRunMode()==ZhuamobTargeting.RunMode.TEST){
					Log.d(Constant.TAG, rationInfo);
				}
			}
			
			if(mjLayout.adapter != null) {
				// Clears the flag on the outgoing adapter before a new one replaces it.
				mjLayout.adapter.setFlag(false);
			}
			
			mjLayout.adapter = mjLayout.adapterFinder.find(mjLayout, mjLayout.nextRation);
			mjLayout.mjAffiliateVersion = mjLayout.convertRequestVersion();
			// Type 1 rations run only while GlobalSignal.isAdfill is set, while other types need
			// only scheduling and an adapter. The else branch is reached only when one of these
			// checks fails; the visibility, screen, remove and network checks inside do not mark
			// an error.
			if(mjLayout.isScheduled && mjLayout.adapter != null
					&& (GlobalSignal.isAdfill && mjLayout.nextRation.type == 1 || mjLayout.nextRation.type != 1)) {
				mjLayout.flagForRemoveAd = mjLayout.removeLogic();
				if (mjLayout.isActivated && mjLayout.screenOn&&mjLayout.flagForRemoveAd&&mjLayout.networkEnable) {
					Log.d(Constant.TAG, "===========================================");
					long start = Calendar.getInstance().getTimeInMillis();
					
					mjLayout.adapter.handle();
					mjLayout.detachRemoveButtonOnHandleFinish();
					// force clear the flag to indicate adapter handle has finished in normal situation
					mjLayout.adapter.setFlag(true);
					
					long end = Calendar.getInstance().getTimeInMillis();
					// Stores the finish time, not the duration; the duration is only logged.
					mjLayout.handleTime = end;
					
					Log.d(Constant.TAG, String.format("request %s AD with %s ms, "
							+ "waiting server response", GlobalSignal.networkMapping.get(mjLayout.nextRation!= null? mjLayout.nextRation.type:0), end - start));
					mjLayout.reportHandlead("1", "" + mjLayout.nextRation.name);
				}
			} else { // mark handler failed
				GlobalSignal.getInstance().setHandleWithError(true);
			}
			
		} catch (Throwable t) {
			TrapLogUtil.logE("Handle ration failed", t);
			Log.w(Constant.TAG,
					"Caught an exception in adapter:"
							+ MjUtil.outputStackTrace(t));
			GlobalSignal.getInstance().setHandleWithError(true);
		} finally {
			// notify requires holding the monitor, hence the synchronized block; without it notify
			// throws IllegalMonitorStateException.
			synchronized(mjLayout.callbackTimeoutListener) {
				Log.d(Constant.TAG, "notify callback listener");
				mjLayout.callbackTimeoutListener.notify();
			}
		}
	
	}
}
