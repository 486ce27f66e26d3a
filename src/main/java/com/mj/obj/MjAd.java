/*
 * Plain data holder for one fetched ad: identifiers, display info, click info and callback URLs,
 * each exposed through a getter and a setter.
 */
package com.mj.obj;

import java.util.List;

public class MjAd {
	private int adId;
	private int consumeUserid;
	private int adSource;

	/**
	 * May be null, in which case MjAdView adds no views for the ad.
	 */
	private MjAdDisplayInfo displayinfo;
	private List<MjAdClicksinfo> clicksinfos;
	/**
	 * May be null; MjAdView checks it and its display list before sending display callbacks.
	 */
	private MjAdCallback callback;

	/**
	 * Passed together with consumeUserid to onGetAdSuccess.
	 */
	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public int getConsumeUserid() {
		return consumeUserid;
	}

	public void setConsumeUserid(int consumeUserid) {
		this.consumeUserid = consumeUserid;
	}

	public int getAdSource() {
		return adSource;
	}

	public void setAdSource(int adSource) {
		this.adSource = adSource;
	}

	public MjAdDisplayInfo getDisplayinfo() {
		return displayinfo;
	}

	public void setDisplayinfo(MjAdDisplayInfo displayinfo) {
		this.displayinfo = displayinfo;
	}

	public List<MjAdClicksinfo> getClicksinfos() {
		return clicksinfos;
	}

	public void setClicksinfos(List<MjAdClicksinfo> clicksinfos) {
		this.clicksinfos = clicksinfos;
	}

	public MjAdCallback getCallback() {
		return callback;
	}

	public void setCallback(MjAdCallback callback) {
		this.callback = callback;
	}
}
