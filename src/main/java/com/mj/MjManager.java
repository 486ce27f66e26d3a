/*
 * Gets the app's ad config. fetchConfig posts the key, device id and network name to the config
 * endpoint. An answer with status "200" is kept in clientJsonStr, written to a per-key offline
 * file and parsed. On any other outcome the saved file is parsed instead. Parsing fills an Extra
 * by reflection, builds the sorted and cached ration lists and the update list, and pushes click,
 * fill, remove and ad-back settings into GlobalSignal.
 */
package com.mj;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.adsdk.android.load.TrapLogUtil;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.mj.obj.Extra;
import com.mj.obj.LatestAppInfo;
import com.mj.obj.Ration;
import com.mj.util.AppUpdateManager;
import com.mj.util.MjUtil;
import com.mj.util.SSTManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app's config from the server, keeps the last good one offline, and parses it.
 */
public class MjManager {

	private WeakReference<Context> contextReference;
	private String keyAdView;
	private Extra extra;
	private List<Ration> rationsList_update;

	public String clientJsonStr;
	public List<Ration> configuredRationslist;
	public List<Ration> adviewCachedRations;

	public MjManager(WeakReference<Context> contextReference, String keyAdView) {
		this.contextReference = contextReference;
		this.keyAdView = keyAdView;
	}

	public Extra getExtra() {
		return extra;
	}

	public List<Ration> getRationsList_update() {
		return rationsList_update;
	}

	public void fetchConfig(String keyDev, boolean wifi) {
		Context context = contextReference.get();
		if (context == null) {
			return;
		}
		// The file name is the ad view key followed by OFFLINE_CONFIG_STR, so each key keeps its
		// own copy.
		File offline = new File(context.getFilesDir(), keyAdView + Constant.OFFLINE_CONFIG_STR);
		try {
			JSONObject request = new JSONObject();
			request.put("k", keyAdView);
			request.put("de", keyDev);
			request.put("ne", wifi ? "WIFI" : networkName(context));
			String answer = SSTManager.post("1", Constant.CONFIG_STR, request);
			// An answer that is not JSON throws, and like a missing or non-200 answer, it falls
			// through to the offline file.
			if (answer != null && "200".equals(new JSONObject(answer).optString(Constant.STATUS))) {
				clientJsonStr = answer;
				FileOutputStream out = new FileOutputStream(offline);
				out.write(answer.getBytes("UTF-8"));
				out.close();
				// Passing null makes the parser read clientJsonStr.
				parseConfigurationString(context, null);
				return;
			}
		} catch (Exception e) {
			Log.w(Constant.TAG, "fetch config failed: " + e.getMessage());
		}
		if (offline.exists()) {
			try {
				parseConfigurationString(context, MjUtil.readTextFile(new FileInputStream(offline)));
			} catch (Exception e) {
				TrapLogUtil.logE("Read offline config failed", e);
			}
		}
	}

	private static String networkName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null || info.getTypeName() == null ? "" : info.getTypeName();
	}

	public void parseConfigurationString(Context context, String json) {
		try {
			JSONObject config = new JSONObject(json == null ? clientJsonStr : json);
			Extra parsed = new Extra();
			// A missing "extra" object throws before anything is assigned, so all earlier state is
			// kept.
			JSONObject extraJson = config.getJSONObject("extra");
			Iterator<String> names = extraJson.keys();
			while (names.hasNext()) {
				String name = names.next();
				Field field;
				try {
					// getField sees public fields only; JSON names with no such field are skipped.
					field = Extra.class.getField(name);
				} catch (NoSuchFieldException e) {
					continue;
				}
				Class<?> type = field.getType();
				// int, double and boolean fields get typed values, and every other field type gets
				// the string.
				if (type == int.class) {
					field.setInt(parsed, extraJson.getInt(name));
				} else if (type == double.class) {
					field.setDouble(parsed, extraJson.getDouble(name));
				} else if (type == boolean.class) {
					field.setBoolean(parsed, extraJson.getBoolean(name));
				} else {
					field.set(parsed, extraJson.getString(name));
				}
			}
			List<Ration> rations = parseRations(config.optJSONArray("rations"));
			// Sorted by Ration's natural order, so rotation follows that order.
			Collections.sort(rations);
			configuredRationslist = rations;
			// A separate list, so changes to the cache leave configuredRationslist intact.
			adviewCachedRations = new ArrayList<Ration>(rations);
			rationsList_update = parseRations(config.optJSONArray("update"));
			// Becomes null when the config has no "appupdate" object.
			AppUpdateManager.latestAppInfo = parseAppInfo(config.optJSONObject("appupdate"));
			GlobalSignal.getInstance().setClickTimeRange(context, parsed.clickTimeRange);
			GlobalSignal.isAdfill = parsed.isAdFill == 1;
			// Absent keys leave the current GlobalSignal values in place.
			if (config.has("removeAdTurnon")) {
				GlobalSignal.getInstance().setRemoveAdTurnon(config.getBoolean("removeAdTurnon"));
			}
			if (config.has("adbackTimerange")) {
				GlobalSignal.getInstance().setAdbackTimerange(config.getInt("adbackTimerange"));
			}
			// Assigned last, so a failure after the ration lists are set leaves the new lists
			// paired with the previous Extra.
			extra = parsed;
		} catch (Exception e) {
			TrapLogUtil.logE("Parse config failed", e);
		}
	}

	private static List<Ration> parseRations(JSONArray array) throws JSONException {
		List<Ration> rations = new ArrayList<Ration>();
		// A missing array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Ration ration = new Ration();
			ration.name = json.optString("name");
			ration.type = json.optInt("type");
			ration.key = json.optString("key");
			ration.key2 = json.optString("key2");
			ration.testmode = json.optBoolean("testmode");
			// A missing viewStrategy defaults to 1; other missing fields get 0, "" or false.
			ration.viewStrategy = json.optInt("viewStrategy", 1);
			ration.priority = json.optInt("priority");
			ration.version = json.optInt("version");
			ration.url = json.optString("url");
			rations.add(ration);
		}
		return rations;
	}

	private static LatestAppInfo parseAppInfo(JSONObject json) {
		if (json == null) {
			return null;
		}
		LatestAppInfo info = new LatestAppInfo();
		info.setAppName(json.optString("appName"));
		info.setPackagename(json.optString("packagename"));
		info.setVersionCode(json.optInt("versionCode"));
		info.setUpdatenote(json.optString("updatenote"));
		info.setDownloadApkUrl(json.optString("downloadApkUrl"));
		info.setCheckStrategy(json.optInt("checkStrategy"));
		return info;
	}
}
