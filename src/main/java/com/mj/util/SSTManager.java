package com.mj.util;

import android.util.Log;

import com.adsdk.android.ZhuamobRouter;
import com.mj.MjLayout;
import com.mj.common.Constant;
import com.mj.common.MjSdkTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics records, and the one form the server takes every request in.
 */
public class SSTManager {

	/**
	 * Sends one statistics record of the layout's values for the given action.
	 */
	public static void sst(MjLayout mjLayout, String actionType) {
		try {
			JSONObject record = new JSONObject();
			record.put(Constant.actiontype, actionType);
			record.put(Constant.appid, mjLayout.keyAdView);
			record.put(Constant.deviceid, mjLayout.keyDev);
			record.put(Constant.adtype, mjLayout.adType);
			record.put(Constant.networktype, mjLayout.netType);
			record.put(Constant.osVer, mjLayout.osVer);
			record.put(Constant.resolution, mjLayout.resolution);
			record.put(Constant.manufacturer, mjLayout.manufacturer);
			record.put(Constant.latlng, mjLayout.lat + "," + mjLayout.lng);
			record.put(Constant.bssid, mjLayout.bssid);
			record.put(Constant.cid, mjLayout.cid);
			record.put(Constant.lac, mjLayout.lac);
			record.put(Constant.consumeAppid, mjLayout.consumeAppid);
			record.put(Constant.consumeUserid, mjLayout.consumeUserid);
			record.put(Constant.isActionFail, mjLayout.isActionSuccess);
			record.put(Constant.failMsg, mjLayout.failMsg);
			record.put(Constant.mjAffiliateVersion, mjLayout.mjAffiliateVersion);
			record.put(Constant.handleToCallback, mjLayout.handleTime);
			record.put(Constant.eventKey, mjLayout.eventKey);
			record.put(Constant.eventDuration, mjLayout.eventDuration);
			record.put(Constant.versioncode, Constant.MJ_SDK_VERSION);
			record.put(Constant.sendtime, System.currentTimeMillis());
			post("0", Constant.SST, record);
		} catch (Exception e) {
			Log.w(Constant.TAG, "send sst " + actionType + " failed: " + e.getMessage());
		}
	}

	/**
	 * Posts {"status": status, name: body} as zdata (gzip + Base64) with its token to
	 * Constant.urlSst; returns the answer, or null when the server does not answer 200.
	 */
	public static String post(String status, String name, JSONObject body) throws IOException, JSONException {
		JSONObject postJson = new JSONObject();
		postJson.put(Constant.STATUS, status);
		postJson.put(name, body);
		String zdata = MjUtil.gzipCompressAndEncoding(postJson.toString());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(Constant.ZDATA, zdata));
		params.add(new BasicNameValuePair(Constant.TOKEN, MjSdkTool.generateToken(zdata)));
		HttpPost post = new HttpPost(Constant.urlSst);
		post.addHeader("Accept-Encoding", "gzip");
		post.setEntity(new UrlEncodedFormEntity(params));
		HttpClient client = MjUtil.getHttpClient();
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity.getContentEncoding() != null && entity.getContentEncoding().getValue() != null
					&& entity.getContentEncoding().getValue().contains("gzip")) {
				return ZhuamobRouter.gunzip(entity.getContent());
			}
			return EntityUtils.toString(entity, "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
