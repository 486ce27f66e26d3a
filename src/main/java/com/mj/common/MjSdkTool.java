/*
 * Helpers for requests: an MD5 token, version numbers read from the currentDexVersion preferences,
 * and a JSON map of the SDKs held by the shared loader record.
 */
package com.mj.common;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.load.RealSDKClassLoader;
import com.adsdk.android.load.SdkInfo;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class MjSdkTool {

	/**
	 * The request token: the MD5 of zdata, in hex.
	 */
	public static String generateToken(String zdata) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(zdata.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Java platforms must provide MD5 and UTF-8, so this wraps a checked exception that
			// should not occur.
			throw new IllegalStateException(e);
		}
	}

	public static int getServerVersion(Context context) {
		return readVersion(context, Constant.VERSION);
	}

	public static int getClientSDKGlobalVersion(Context context) {
		return readVersion(context, Constant.MJ_VKEY);
	}

	private static int readVersion(Context context, String key) {
		try {
			// A missing key reads as "0", and a non-numeric value returns 0.
			return Integer.parseInt(context.getSharedPreferences(Constant.CURRENTDEXVERSION, Context.MODE_PRIVATE)
					.getString(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The loaded SDKs: network id -> version.
	 */
	public static JSONObject convertRunTimeSDK2Json(Activity activity) throws JSONException {
		JSONObject json = new JSONObject();
		for (SdkInfo sdk : RealSDKClassLoader.getInstance().getCurrentDexSdks().values()) {
			// Keys are decimal ids; id 3 at version 12 gives {"3":12}.
			json.put(String.valueOf(sdk.getId()), sdk.getVersion());
		}
		return json;
	}
}
