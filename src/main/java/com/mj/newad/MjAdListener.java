package com.mj.newad;

/**
 * Callbacks for ad loading and clicks, with the ad's consume app id and user id.
 */
public interface MjAdListener {
	public void onGetAdSuccess(int appid, int userid);
	public void onGetAdFailed(int appid, int userid);
	public void onClickAd(int appid, int userid);
}
