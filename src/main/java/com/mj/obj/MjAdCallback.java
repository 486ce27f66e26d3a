/*
 * Holds an ad's tracking URLs: a list to call on display and a map of URL lists for clicks.
 */
package com.mj.obj;

import java.util.List;
import java.util.Map;

public class MjAdCallback {
	
	/**
	 * MjAdView strips backslashes and the [" and "] wrappers from each entry before sending it.
	 */
	private List<String> displayCallbackURLs;
	private Map<String,List<String>> clicksCallbackURLs;
	
	public List<String> getDisplayCallbackURLs() {
		return displayCallbackURLs;
	}
	
	public void setDisplayCallbackURLs(List<String> displayCallbackURLs) {
		this.displayCallbackURLs = displayCallbackURLs;
	}
	
	public Map<String, List<String>> getClicksCallbackURLs() {
		return clicksCallbackURLs;
	}
	
	public void setClicksCallbackURLs(
			Map<String, List<String>> clicksCallbackURLs) {
		this.clicksCallbackURLs = clicksCallbackURLs;
	}

}
