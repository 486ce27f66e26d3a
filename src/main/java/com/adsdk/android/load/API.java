package com.adsdk.android.load;

import java.util.ArrayList;
import java.util.List;

/**
 * One api of the API properties: class|method|type&key|type&key... An empty method names the
 * constructor; each key indexes the init-param map.
 */
public class API {

	private String classname;
	private String method;
	private List<String> paramTypes = new ArrayList<String>();
	private List<Integer> paramKeys = new ArrayList<Integer>();

	public API(String text) {
		String[] parts = text.trim().split("\\|", -1);
		classname = parts[0];
		method = parts.length > 1 ? parts[1] : "";
		for (int i = 2; i < parts.length; i++) {
			String[] param = parts[i].split("&");
			paramTypes.add(param[0]);
			paramKeys.add(param.length > 1 ? Integer.valueOf(param[1]) : null);
		}
	}

	public String getClassname() {
		return classname;
	}

	public String getMethod() {
		return method;
	}

	public List<String> getParamTypes() {
		return paramTypes;
	}

	public List<Integer> getParamKeys() {
		return paramKeys;
	}
}
