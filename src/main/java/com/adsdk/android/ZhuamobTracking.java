/*
 * Forwards activity lifecycle and custom event calls to the one ad view last registered by a
 * router, calling its methods by name through reflection. Each call does nothing while no ad view
 * is set. A missing or failing method is only printed and never reaches the caller.
 */
package com.adsdk.android;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

public class ZhuamobTracking {
	/**
	 * Held strongly and statically, so it keeps the last ad view reachable after its layout is
	 * gone; each new router replaces it.
	 */
	private static Object mjInstance;
	
	public static void setMjInstance(Object mjLayout){
		mjInstance=mjLayout;
	}

	public static void onResume(Activity context) {
		if(mjInstance!=null){
			try {
			  // The lookup runs on every call and needs a method declared on the ad view's own
			  // class with exactly an Activity parameter.
			  Method onResume = mjInstance.getClass().getDeclaredMethod("onResume", Activity.class);
			  onResume.invoke(mjInstance, context);
			} catch (Exception e) {
			  e.printStackTrace();
			}
		}
	}
	
	public static void onPause(Activity context) {
		if(mjInstance!=null){
			try {
			  Method onPause = mjInstance.getClass().getDeclaredMethod("onPause", Activity.class);
			  onPause.invoke(mjInstance, context);
			} catch (Exception e) {
			  e.printStackTrace();
			}
		}
	}
	
	public static void onEvent(Activity context, String key, long duration) {
		if(mjInstance!=null){
			try {
			  // long.class matches a primitive long parameter; invoke boxes duration and
			  // reflection unboxes it again.
			  Method onEvent = mjInstance.getClass().getDeclaredMethod("onEvent", Context.class, String.class, long.class);
			  onEvent.invoke(mjInstance, context,key,duration);
			} catch (Exception e) {
			  e.printStackTrace();
			}
		}
	}

	public static void onEventBegin(Context context, String key) {
		if(mjInstance!=null){
			try {
				Method onEventBegin = mjInstance.getClass().getDeclaredMethod("onEventBegin", Context.class, String.class);
				onEventBegin.invoke(mjInstance, context, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onEventEnd(Context context, String key) {
		if(mjInstance!=null){
			try {
				Method onEventEnd = mjInstance.getClass().getDeclaredMethod("onEventEnd", Context.class, String.class);
				// Begin and end are separate reflective calls; each needs a (Context, String)
				// method of that exact name on the ad view's class.
				onEventEnd.invoke(mjInstance, context, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onError(Context context, String msg) {
		if(mjInstance!=null){
			try {
			  Method onError = mjInstance.getClass().getDeclaredMethod("onError", Context.class, String.class);
			  onError.invoke(mjInstance, context,msg);
			} catch (Exception e) {
			  e.printStackTrace();
			}
		}
	}
}
