/*
 * Hosts an ad view whose logic lives in classes loaded at runtime. On construction it checks three
 * permissions, has the shared loader load dex files, then builds a ZhuamobRouter from that loader
 * and hands it the context, the attributes, this layout and the loader. Every call into the router
 * goes by reflection on its class name, so this side never links against the loaded code directly.
 * Routers are kept in a static weak map so that clean() can flag and clean every live one.
 * setZhuamobListener only reaches a router after the constructor has created one.
 */
package com.adsdk.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.adsdk.android.load.RealSDKClassLoader;
import com.adsdk.android.load.TrapLogUtil;
import com.mj.adapters.CustomizedAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ZhuamobLayout extends RelativeLayout {

	public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Static registry from platform id to adapter class, filled by addCustomizedAdapter; a second
	 * call with the same id replaces the first.
	 */
	public static Map<Integer, Class<CustomizedAdapter>> customizedAdaptersMapping = new HashMap<Integer, Class<CustomizedAdapter>>();
	/** Every layout's router, held weakly, so that clean() reaches them all. */
	private static Map<Object, Boolean> zhuamobrouters = new WeakHashMap<Object, Boolean>();
	/**
	 * Set in onStart. It stays null if the permission check fails or loading throws; a later
	 * setZhuamobListener then fails inside its try and is only logged.
	 */
	private Object zhuamobrouter;

	public ZhuamobLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML path passes attrs; the router picks its constructor variant by whether attrs is
		// null.
		onStart(context, attrs, null);
	}

	public ZhuamobLayout(Activity context) {
		super(context);
		// No attrs and no app id here, so the router falls back to the key in manifest metadata.
		onStart(context, null, null);
	}

	/**
	 * For each live router, sets the router class's shutDown and isNewLaunch flags and calls its
	 * clean(). A failure for one router is logged and the loop goes on to the next.
	 */
	public static void clean(){
		for (Object zhuamobrouter : zhuamobrouters.keySet()) {
			try {
				Class<?> router = RealSDKClassLoader.getInstance().getCustomClassLoader().loadClass("com.adsdk.android.ZhuamobRouter");
				Field shutDown = router.getDeclaredField("shutDown");
				// Both flags are static in ZhuamobRouter, so the object argument is ignored and
				// each pass sets the same class-wide values.
				shutDown.setBoolean(zhuamobrouter, true);
				Field isNewLaunch = router.getDeclaredField("isNewLaunch");
				isNewLaunch.setBoolean(zhuamobrouter, true);
				Method clean = router.getDeclaredMethod("clean", new Class<?>[] {});
				clean.invoke(zhuamobrouter, new Object[] {});
			} catch (Throwable e) {
				TrapLogUtil.logE("clean zhuamob failed", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers a customized adapter class for the given platform id.
	 */
	public static void addCustomizedAdapter(int platformid, Class adapterClass) {
		// The raw parameter type lets any class in; nothing checks that it extends
		// CustomizedAdapter.
		customizedAdaptersMapping.put(platformid, adapterClass);
	}

	private void onStart(Context context, AttributeSet attrs, String appid) {
		TrapLogUtil.init(context);

		// All three permissions must be granted. Otherwise no dex is loaded, a dialog is shown and
		// no router is created.
		if ((isPermission(context,Manifest.permission.INTERNET))
				&&isPermission(context,Manifest.permission.READ_PHONE_STATE)
				&&isPermission(context,Manifest.permission.ACCESS_NETWORK_STATE)) {
			RealSDKClassLoader.getInstance().loadDexs(context);
		} else {
			new AlertDialog.Builder(context).setTitle("权限不完整，请参考抓猫SDK手册").setNegativeButton("确定", null).show();
			return;
		}
		
		
		try {
			// Both classes are resolved through the custom loader, not the loader of this class.
			Class<?> router = RealSDKClassLoader.getInstance().getCustomClassLoader().loadClass("com.adsdk.android.ZhuamobRouter");
			RealSDKClassLoader.getInstance().getCustomClassLoader().loadClass("com.adsdk.android.ZhuamobListener");
			Constructor<?> routercons = router.getDeclaredConstructor(new Class<?>[] { Context.class });
			zhuamobrouter = routercons.newInstance(new Object[] { context });
			// Registered before the router's onStart runs, so clean() still reaches it if that
			// call throws.
			zhuamobrouters.put(zhuamobrouter, Boolean.TRUE);
			Method onStart = router.getDeclaredMethod("onStart", new Class<?>[] { Context.class, AttributeSet.class, String.class,
					 RelativeLayout.class, ClassLoader.class });
			// The loader is passed along so the router can set it on its own RealSDKClassLoader
			// instance.
			onStart.invoke(zhuamobrouter, new Object[] { context, attrs, appid, this, RealSDKClassLoader.getInstance().getCustomClassLoader() });
		} catch (Exception e) {
			TrapLogUtil.logE("Start zhuamob failed", e);
			e.printStackTrace();
		}
	}

	public void setZhuamobListener(ZhuamobListener zhuamobListener){
		try {
			Class<?> router = RealSDKClassLoader.getInstance().getCustomClassLoader().loadClass("com.adsdk.android.ZhuamobRouter");
			Class<?> listener = RealSDKClassLoader.getInstance().getCustomClassLoader().loadClass("com.adsdk.android.ZhuamobListener");
			// The parameter type is the ZhuamobListener from the custom loader, so the lookup must
			// match the signature declared there.
			Method setListener = router.getDeclaredMethod("setListener", new Class<?>[] { listener });
			setListener.invoke(zhuamobrouter, new Object[] { zhuamobListener });
		} catch (Exception e) {
			TrapLogUtil.logE("Set listener failed", e);
			e.printStackTrace();
		}
	}
	
	public static  boolean isPermission(Context context, String permission) {

    	//is permission   check
    	 PackageManager pm = context.getPackageManager();

    	// Compares the package manager's answer for this app's own package name with
    	// PERMISSION_GRANTED.
    	return PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, context.getPackageName());
    }
}
