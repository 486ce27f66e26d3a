package com.mj.newad;

/**
 * Callbacks for ad loading and clicks, using MjAdConstant codes.
 */
public interface MjAdListener {
	public void onGetAdSuccess(int sourceType, int adType);
	public void onGetAdFailed(int sourceType, int sourceTyp);
	public void onClickAd(int sourceType, int adType);
}
