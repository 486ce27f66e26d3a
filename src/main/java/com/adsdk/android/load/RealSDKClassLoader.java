/*
 * Holds one shared record of which SDK files are installed and builds the class loader that
 * exposes them. loadSDKCurrentVersions turns the version preferences into SdkInfo entries and the
 * core version. loadDexs calls it, then stacks one DexClassLoader per existing file and publishes
 * the top loader as the custom one. Until loadDexs succeeds, callers get this class's own loader.
 */
package com.adsdk.android.load;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ZhuamobRouter;
import com.adsdk.android.ZhuamobTargeting;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Knows the SDK files recorded in the currentDexVersion preferences (network id -> version; the
 * core SDK's path under CLIENTDEXPATH_VKEY, the others in the share dir as <id>.jar) and loads
 * them as the custom class loader.
 */
public class RealSDKClassLoader {

	private static RealSDKClassLoader instance = new RealSDKClassLoader();

	private ClassLoader customClassLoader = RealSDKClassLoader.class.getClassLoader();
	private Map<Integer, SdkInfo> currentDexSdks = new HashMap<Integer, SdkInfo>();
	private int sdkClientVersion = 0;

	public static RealSDKClassLoader getInstance() {
		return instance;
	}

	public ClassLoader getCustomClassLoader() {
		return customClassLoader;
	}

	public void setCustomClassLoader(ClassLoader customClassLoader) {
		this.customClassLoader = customClassLoader;
	}

	public Map<Integer, SdkInfo> getCurrentDexSdks() {
		return currentDexSdks;
	}

	public int getSDKClientVersion() {
		return sdkClientVersion;
	}

	public void loadSDKCurrentVersions(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Constant.CURRENTDEXVERSION, Context.MODE_PRIVATE);
		Map<Integer, SdkInfo> sdks = new HashMap<Integer, SdkInfo>();
		// Values may be stored as strings or numbers; String.valueOf lets either parse. Keys or
		// values that are not integers, and ids of 0 or below, are skipped.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			int id;
			int version;
			try {
				id = Integer.parseInt(entry.getKey());
				version = Integer.parseInt(String.valueOf(entry.getValue()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (id <= 0) {
				continue;
			}
			String path = GlobalSignal.getInstance().getShareSDKDexDir() + id + ".jar";
			// MJ_VKEY is compared with the raw key here and parsed with Integer.valueOf below, so
			// it must be a decimal string.
			if (ZhuamobRouter.MJ_VKEY.equals(entry.getKey())) {
				path = prefs.getString(ZhuamobRouter.CLIENTDEXPATH_VKEY, path);
			}
			sdks.put(id, new SdkInfo(id, version, path));
		}
		currentDexSdks = sdks;
		SdkInfo core = sdks.get(Integer.valueOf(ZhuamobRouter.MJ_VKEY));
		sdkClientVersion = core == null ? 0 : core.getVersion();
	}

	public void loadDexs(Context context) {
		loadSDKCurrentVersions(context);
		ClassLoader loader = RealSDKClassLoader.class.getClassLoader();
		boolean loaded = false;
		try {
			String optimizedDir = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
			// HashMap order decides the stacking order, so the order of the files in the chain is
			// not fixed.
			for (SdkInfo sdk : currentDexSdks.values()) {
				if (new File(sdk.getFilePath()).exists()) {
					// an SDK file is an archive; a broken one fails the load
					new ZipFile(sdk.getFilePath()).close();
					// Each new loader takes the previous one as its parent. With parent-first
					// delegation, a class found in an earlier file or in the app wins over the
					// same class in a later file.
					loader = new DexClassLoader(sdk.getFilePath(), optimizedDir, null, loader);
					loaded = true;
				}
			}
			// If no file exists, this resets the custom loader to the class's own loader and
			// leaves DEX_LOAD_STATUS unchanged.
			customClassLoader = loader;
			if (loaded) {
				ZhuamobTargeting.DEX_LOAD_STATUS = 1;
			}
		} catch (Throwable t) {
			TrapLogUtil.logE("Load SDK files failed", t);
			ZhuamobTargeting.DEX_LOAD_STATUS = -1;
		}
	}
}
