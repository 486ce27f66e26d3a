/*
 * Helpers for converting dp to pixels and for cleaning ad URL strings.
 */
package com.mj.newad;

public class Utils {
	
	/**
	 * Truncates the result, so 25 dp at density 1.5 gives 37 px, not 38.
	 */
	public static int convertToScreenPixels(int dipPixels, double density) {
		return (int) convertToScreenPixels((double)dipPixels, density);
	}
	
	public static double convertToScreenPixels(double dipPixels, double density) {
		if (density > 0) {
			return dipPixels * density;
		} else {
			return dipPixels;
		}
	}
	
	/**
	 * A null value falls back to a fixed host; a value without "http:" but containing "ttp:" gets
	 * its missing h restored.
	 */
	public static String parseUrl(String value) {
		String result = value == null ? "www.ads.example" : value;
		result = result.replace("\\", "").replace("[\"", "").replace("\"]", "");
		if (!result.contains("http:")) {
			result = result.replace("ttp:", "http:");
		}
		return result;
	}

}
