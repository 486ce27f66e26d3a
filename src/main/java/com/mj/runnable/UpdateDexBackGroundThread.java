package com.mj.runnable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mj.MjLayout;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.obj.Ration;
import com.mj.util.ApacheUtility;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the SDK files the config's update list names into the share dir and records their
 * versions, so that the next start loads them.
 */
public class UpdateDexBackGroundThread implements Runnable {

	private MjLayout mjLayout;

	public UpdateDexBackGroundThread(MjLayout mjLayout) {
		this.mjLayout = mjLayout;
	}

	@Override
	public void run() {
		Activity activity = mjLayout.activityReference.get();
		if (activity == null || mjLayout.rationsList_update == null) {
			return;
		}
		SharedPreferences prefs = activity.getSharedPreferences(Constant.CURRENTDEXVERSION, Context.MODE_PRIVATE);
		for (Ration ration : mjLayout.rationsList_update) {
			String id = String.valueOf(ration.type);
			File file = new File(GlobalSignal.getInstance().getShareSDKDexDir(), id + ".jar");
			if (file.exists() && String.valueOf(ration.version).equals(prefs.getString(id, null))) {
				continue;
			}
			try {
				ApacheUtility.SaveUrlToFile(ration.url, file);
				SharedPreferences.Editor editor = prefs.edit().putString(id, String.valueOf(ration.version));
				if (Constant.MJ_VKEY.equals(id)) {
					editor.putString(Constant.CLIENTDEXPATH_VKEY, file.getAbsolutePath());
				}
				editor.commit();
			} catch (IOException e) {
				Log.w(Constant.TAG, "update SDK " + id + " failed: " + e.getMessage());
			}
		}
	}
}
