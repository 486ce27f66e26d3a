package com.mj;

/**
 * What the core tells the router; the router proxies it onto the app's ZhuamobListener. Each call
 * carries the ration type of the ad.
 */
public interface MjInterface {

	public void onRequestAd(int type);

	public void onImpressionAd(int type);

	public void onimpressioinFailed(int type);

	public void onClickAd(int type);
}
