package com.adsdk.android.load;

import java.util.HashMap;
import java.util.Map;

/**
 * The API configs read from the API properties, by name.
 */
public class MJConfiguration {

	private Map<String, APIConfig> apiConfigs = new HashMap<String, APIConfig>();

	public Map<String, APIConfig> getAPIConfigs() {
		return apiConfigs;
	}
}
