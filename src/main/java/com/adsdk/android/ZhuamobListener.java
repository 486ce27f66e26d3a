/*
 * Callbacks a host app implements to hear of ad requests, impressions, failed impressions and
 * clicks.
 */
package com.adsdk.android;

public interface ZhuamobListener {

	/**
	 * 请求广告
	 * 
	 */
	public void onRequestAd();

	/**
	 * 广告展示
	 * 
	 */
	public void onImpressionAd();

	/**
	 * 广告展示失败
	 * 
	 */
	public void onimpressioinFailed();

	/**
	 * 广告被点击
	 * 
	 */
	public void onClickAd();

}
