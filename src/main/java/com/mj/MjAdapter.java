/*
 * Base class for network ad adapters; each instance is tied to one layout, held weakly, and to one
 * Ration. The constructor builds initParams, a map from integer index to value that subclasses
 * read when configuring their SDK. It needs the layout and its activity to still exist; otherwise
 * the map is null. Subclasses override handle and place their ad view with triggerAdInHandler,
 * either directly or through the triggerAdFromThread runnable. That method adds the new view and
 * prunes the older children of the layout's super view.
 */
package com.mj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsdk.android.ZhuamobTargeting;
import com.mj.common.Constant;
import com.adsdk.android.load.APIConfig;
import com.adsdk.android.load.MJConfiguration;
import com.mj.obj.Extra;
import com.mj.obj.Ration;
import com.adsdk.android.load.InvokeController;
import com.mj.util.MjUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MjAdapter {
	
	/**
	 * The layout this adapter serves. The weak reference lets the layout be collected, and get()
	 * then returns null.
	 */
	protected WeakReference<MjLayout> mjLayoutReference;
	protected Ration ration;
	/**
	 * Shared by all adapters. Each constructor call replaces it with a fresh instance, so every
	 * adapter sees the one made by the latest construction.
	 */
	protected static InvokeController invokeController = new InvokeController();

	protected MJConfiguration configRepository;
	protected ClassLoader dexClassLoader;
	protected Map<Integer, Object> initParams;
	
	/**
	 * Types whose maps get key 53 true and key 54 false instead of the defaults false and true.
	 */
	private static List<Integer> triggerInHandleList = 
		Arrays.asList(10, 16, 26, 30, 36, 37, 99);
	
	/**
	 * volatile so that a value set through setFlag on one thread is seen by another thread reading
	 * it.
	 */
	protected volatile boolean flag = true; 

	protected String filePath = null;
	
	public MjAdapter(MjLayout mjLayout, Ration ration) {
		this.mjLayoutReference = new WeakReference<MjLayout>(mjLayout);
		this.ration = ration;
		// Runs after ration is set because getInitParams reads ration.type; mjLayoutReference must
		// already be set as well.
		initParams = getInitParams(ration.key, ration.key2, ration.testmode);
		MjAdapter.invokeController = new InvokeController();
	}
	
	public void setConfigRepository(MJConfiguration configRepository) {
		this.configRepository = configRepository;
	}
	
	/**
	 * Keeps only the last child of the super view, which is the newest adview added. It is skipped
	 * when there is at most one child or when adview has no children yet. Example: 3 children give
	 * 2 removals at index 0, leaving the former index 2.
	 */
	protected void removePreAdview(MjLayout mjLayout, ViewGroup adview) {
		int viewsInLayout = mjLayout.superViewReference.get().getChildCount();
		int viewsInAdview = adview.getChildCount();
		if(viewsInLayout <= 1  || viewsInAdview <= 0) { 
			return ;
		}
			for (int i = 0; i < viewsInLayout - 1; i++)
				if (mjLayout.superViewReference.get().getChildAt(0) != null) {
					Log.d(Constant.TAG, "remove pre adview " + mjLayout.superViewReference.get().getChildAt(0));
					mjLayout.superViewReference.get().removeViewAt(0);
				}
	}
	
	/**
	 * Same pruning as removePreAdview, but it does not require adview to have children.
	 */
	protected void forceRemovePreAdview(MjLayout mjLayout, ViewGroup adview) {
		int viewsInLayout = mjLayout.superViewReference.get().getChildCount();
		if(viewsInLayout <= 1) { 
			return ;
		}
		for (int i = 0; i < viewsInLayout - 1; i++)
			if (mjLayout.superViewReference.get().getChildAt(0) != null) {
				Log.d(Constant.TAG, "remove pre adview " + mjLayout.superViewReference.get().getChildAt(0));
				mjLayout.superViewReference.get().removeViewAt(0);
			}
	}
	
	public void setDexClassLoader(ClassLoader dexClassLoader) {
		this.dexClassLoader = dexClassLoader;
	}
	
	// builds the parameter map, keyed by index, that the network adapters read
	private Map<Integer, Object> getInitParams(String key, String key2, 
			boolean testmode) {
		MjLayout mjLayout = mjLayoutReference.get();
		if (mjLayout == null)
			return null;
		
		Extra extra = mjLayout.extra;
		// Colors come from the layout's Extra as RGB components with full alpha; bg2 is a fixed
		// grey used for key 33.
		int bg = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		int fg = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);
		int bg2 = Color.rgb(65, 65, 65);

		Activity activity = mjLayout.activityReference.get();
		if(null == activity) { 
			return null;
		}
		boolean aboveVersion5 = false;
		// MjUtil.existedClass decides whether targeting values from ZhuamobTargeting are used;
		// otherwise fixed fallbacks fill keys 5 and 17 to 21.
		if(MjUtil.existedClass()) {
			aboveVersion5 = true;
		}
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		Context context = mjLayout.activityReference.get();
		map.put(1, context);
		map.put(2, key);
		map.put(3, key2);
		map.put(4, extra.cycleTime);
		if(aboveVersion5) {
			map.put(5, 
					ZhuamobTargeting.getTestMode(testmode));
		} else {
			map.put(5, testmode);
		}
		map.put(6, activity);
		map.put(7, bg);
		map.put(8, fg);
		map.put(9, 255);
		map.put(10, null);
		map.put(11, null);
		map.put(12, 0);
		map.put(13, 0);
		map.put(14, false);
		map.put(15, null);
		map.put(16, false);
		if(aboveVersion5) {
			ZhuamobTargeting.Gender gender = ZhuamobTargeting.getGender();
			if (gender == ZhuamobTargeting.Gender.FEMALE)
				map.put(17, "female");
			else if (gender == ZhuamobTargeting.Gender.MALE)
				map.put(17, "male");
			else
				map.put(17, null);

			map.put(18, ZhuamobTargeting.getBirthDate());
			map.put(19, ZhuamobTargeting.getPostalCode());
			map.put(20, extra.locationOn == 1);
			map.put(21, ZhuamobTargeting.getKeywords());
		} else {
			map.put(17, "male");
			map.put(18, null);
			map.put(19, null);
			map.put(20, null);
			map.put(21, null);
		}
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Screen size as width x height; for example, a 480 by 800 display gives "480x800".
		map.put(22, String.valueOf(display.getWidth()) + "x"
				+ String.valueOf(display.getHeight()));
		map.put(23, null);
		map.put(24, true);
		map.put(25, activity.getPackageName());
		map.put(26, 0);
		map.put(27, 0);
		map.put(28, 0);
		map.put(29, 0);
		if(aboveVersion5) {
			// Birth date as a yyyyMMdd string, or null when none is set.
			map.put(30, 
					ZhuamobTargeting.getBirthDate() != null ? 
							new SimpleDateFormat("yyyyMMdd").format(
									ZhuamobTargeting.getBirthDate().getTime()) : null);
		} else {
			map.put(31, null);
		}
		// Key 31 ends up holding the layout's location whichever branch ran above; it may be null.
		map.put(31, mjLayout.location);
		map.put(32, 0);
		map.put(33, bg2);
		map.put(34, 255);
		map.put(35, 5);
		map.put(36, true);
		map.put(37, 15);
		map.put(38, null);
		map.put(39, null);
		map.put(40, 0);
		map.put(41, -1);
		map.put(42, false);
		map.put(43, "Mj SDK v1.0.0");
		map.put(44, 311);
		map.put(45, 0);
		map.put(46, 0);
		map.put(47, false);
		map.put(48, 0);
		map.put(49, true);
		map.put(50, 0.0);
		map.put(51, 0.0);
		map.put(52, null);
		map.put(53, false);
		map.put(54, true);
		map.put(55, null);
		map.put(56, null);
		map.put(57, null);
		map.put(58, null);
		map.put(59, mjLayout.width);
		map.put(60, mjLayout.height);
		// Overrides the defaults just written for keys 53 and 54, so it must stay after them.
		if(triggerInHandleList.contains(ration.type)){
			map.put(53, true);
			map.put(54, false);
		}
		map.put(61, 1);
		map.put(62, 2);
		map.put(63, 2);
		// Coordinates are passed only when location is enabled in Extra and a location is known.
		// Otherwise key 64 is false and keys 65 and 66 are 0.
		if (extra.locationOn == 1 && mjLayout.location != null) {
			map.put(64, true);
			map.put(65, mjLayout.location.getLatitude());
			map.put(66, mjLayout.location.getLongitude());
		} else {
			map.put(64, false);
			map.put(65, 0);
			map.put(66, 0);
		}
		map.put(67, null);
		map.put(68, "");
		map.put(69, "");
		return map;
	}
	
	/**
	 * Does nothing by default; subclasses put their request logic here.
	 */
	public void handle() throws Exception {
	}
	
	/**
	 * An Android view can have only one parent, so addView would throw if adview were still
	 * attached; the old parent is emptied instead. The parent must be a RelativeLayout, or the
	 * cast throws ClassCastException.
	 */
	protected void removeParentFromAdview(ViewGroup adview) {
		if(adview.getParent() != null){
			((RelativeLayout)adview.getParent()).removeAllViews();
		}
	}
	
	protected void triggerAdInHandler(ViewGroup adview) {

		removeParentFromAdview(adview);
		// Adds adview at full width and wrap-content height before pruning. Adding first
		// makes the new adview the last child, the one removePreAdview keeps. This touches views,
		// so it must run on the UI thread.
		mjLayoutReference.get().
			superViewReference.get().addView(adview, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		removePreAdview(mjLayoutReference.get(), adview);
	}
	
	/**
	 * Strategy 1 returns true when apiConfig exists and its first API entry is non-null. Strategy
	 * 2 does the same, but only when no viewGroup was given. Any other strategy returns false.
	 */
	protected boolean requestStrategy(APIConfig apiConfig, ViewGroup viewGroup) {
		if (ration.viewStrategy == 1) {
			if (apiConfig != null) {
				if (apiConfig.getAPIs().get(0) != null) {
					return true;
				}
			}
		} else if (ration.viewStrategy == 2) {
			if (viewGroup == null) {
				if (apiConfig != null) {
					if (apiConfig.getAPIs().get(0) != null) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	/*
	 * trigger the ad in UI thread, used in Handler
	 */
	public class triggerAdFromThread implements Runnable {
		
		ViewGroup adview;
		
		public triggerAdFromThread(ViewGroup adview) {
			this.adview = adview;
		}

		@Override
		public void run() {
			triggerAdInHandler(adview);
		}
	}
	
	/**
	 * Runnable for pruning on the UI thread. The layout must still be referenced when it runs,
	 * because the result of get() is passed straight in and dereferenced.
	 */
	public class RemovePreAdviewOnUI implements Runnable {
		ViewGroup adview;
		public RemovePreAdviewOnUI(ViewGroup adview) {
			this.adview = adview;
		}

		@Override
		public void run() {
			removePreAdview(mjLayoutReference.get(), adview);
		}
		
	}
}
