package com.adsdk.android.load;

import java.util.ArrayList;
import java.util.List;

/**
 * The apis configured under one name.
 */
public class APIConfig {

	private List<API> apis = new ArrayList<API>();

	public List<API> getAPIs() {
		return apis;
	}
}
