/*
 * Parses the API properties line by line and groups each API entry under its name, in file order.
 * Lines of any other form are skipped.
 */
package com.adsdk.android.load;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads the API properties: APIConfigs_<name>=<api> lines; listenerAPIs_ lines are read past.
 */
public class MJReader {

	private static final String API_PREFIX = "APIConfigs_";

	public static MJConfiguration read(InputStream in) {
		MJConfiguration configuration = new MJConfiguration();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				if (!line.startsWith(API_PREFIX) || eq < 0) {
					continue;
				}
				// For "APIConfigs_banner = a.B|set" the name is "banner", and " a.B|set" goes to
				// API, which trims it.
				String name = line.substring(API_PREFIX.length(), eq).trim();
				APIConfig apiConfig = configuration.getAPIConfigs().get(name);
				if (apiConfig == null) {
					apiConfig = new APIConfig();
					configuration.getAPIConfigs().put(name, apiConfig);
				}
				apiConfig.getAPIs().add(new API(line.substring(eq + 1)));
			}
			reader.close();
		} catch (IOException e) {
			TrapLogUtil.logE("Read API config failed", e);
		}
		return configuration;
	}
}
