/*
 * Stand-in for the Baidu network SDK's AdViewListener (an outside ad service that can't be had
 * here): the callbacks its AdService answers with.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {

	public void onAdReady(AdView adView);

	public void onAdShow(JSONObject info);

	public void onAdClick(JSONObject info);

	public void onAdSwitch();

	public void onAdFailed(String reason);

	public void onVideoStart();

	public void onVideoFinish();
}
