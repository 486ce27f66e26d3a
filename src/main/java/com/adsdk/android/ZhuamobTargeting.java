/*
 * Keeps process-wide targeting values in static fields, with enums for channel, alignment, gender
 * and run mode. The enum setters map null to a default (OTHER, BOTTOM, UNKNOWN, NORMAL). The
 * string, date and set setters store exactly what they get, null included. Age is not stored
 * directly; it is turned into a birth date on January 1 of the derived year.
 */
package com.adsdk.android;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class ZhuamobTargeting {

	public enum Channel {
		ADVIEW, EOE, GOOGLEMARKET, APPCHINA, HIAPK, GFAN, GOAPK, NDUOA, OTHER
	}

	public enum AdAlign {
		TOP, BOTTOM
	}

	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	public enum RunMode {
		NORMAL, TEST
	}

	/**
	 * Starts null, unlike the other enums; only setRunMode substitutes NORMAL for null.
	 */
	private static RunMode runMode = null;
	private static AdAlign adAlign = AdAlign.BOTTOM;
	private static Gender gender = Gender.UNKNOWN;
	private static GregorianCalendar birthDate = null;
	private static String postalCode = null;
	private static String keywords = null;
	private static Set<String> keywordSet = null;
	private static Channel channel = Channel.OTHER;
	private static String appName = null;
	private static String companyName = null;
	private static String telephoneNumber = null;

	static {
		// Applies the same defaults as the field initializers.
		resetData();
	}

	private static void resetData() {
		runMode = null;
		adAlign = AdAlign.BOTTOM;
		gender = Gender.UNKNOWN;
		birthDate = null;
		postalCode = null;
		keywords = null;
		keywordSet = null;
		channel = Channel.OTHER;
		appName = null;
		companyName = null;
		telephoneNumber = null;
	}

	public static Channel getChannel() {
		return channel;
	}

	public static void setChannel(Channel newChannel) {
		if (newChannel == null) {
			channel = Channel.OTHER;
		} else {
			channel = newChannel;
		}
	}

	public static RunMode getRunMode() {
		return runMode;
	}

	public static void setRunMode(RunMode newRunMode) {
		if (newRunMode == null) {
			runMode = RunMode.NORMAL;
		} else {
			runMode = newRunMode;
		}
	}

	/**
	 * Returns the argument unchanged unless the run mode is NORMAL. While the run mode is still
	 * null, a true argument stays true.
	 */
	public static boolean getTestMode(boolean testMode) {
		if (getRunMode() == RunMode.NORMAL) {
			testMode = false;
		}
		return testMode;
	}

	public static AdAlign getAdAlign() {
		return adAlign;
	}

	public static void setAdAlign(AdAlign align) {
		adAlign = (align == null ? AdAlign.BOTTOM : align);
	}

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender newGender) {
		if (newGender == null) {
			gender = Gender.UNKNOWN;
		} else {
			gender = newGender;
		}
	}

	/**
	 * Counts the year difference only, ignoring month and day, and gives -1 when no birth date is
	 * set. A birth year 30 below the current year gives 30 whatever the month.
	 */
	public static int getAge() {
		int age = -1;
		if (birthDate != null) {
			Calendar today = GregorianCalendar.getInstance();
			age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
		}
		return age;
	}

	/**
	 * Sets birthDate to January 1 of (current year minus age), so getAge returns the same age
	 * within the same calendar year.
	 */
	public static void setAge(int age) {
		birthDate = new GregorianCalendar(Calendar.getInstance().get(
				Calendar.YEAR)
				- age, Calendar.JANUARY, 1);
	}

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	public static void setBirthDate(GregorianCalendar bDate) {
		birthDate = bDate;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static void setPostalCode(String pCode) {
		postalCode = pCode;
	}

	public static String getKeywords() {
		return keywords;
	}

	public static void setKeywords(String kwords) {
		keywords = kwords;
	}

	public static Set<String> getKeywordSet() {
		return keywordSet;
	}

	/**
	 * Stores the caller's set itself, so addKeyword then adds into that same set.
	 */
	public static void setKeywordSet(Set<String> keywords) {
		keywordSet = keywords;
	}

	/**
	 * Creates a HashSet on first use; the set drops duplicate keywords.
	 */
	public static void addKeyword(String keyword) {
		if (keywordSet == null) {
			keywordSet = new HashSet<String>();
		}
		keywordSet.add(keyword);
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String aName) {
		appName = aName;
	}

	public static String getCompanyName() {
		return companyName;
	}

	public static void setCompanyName(String cName) {
		companyName = cName;
	}

	public static String getTelephoneNumber() {
		return telephoneNumber;
	}

	public static void setTelephoneNumber(String tNumber) {
		telephoneNumber = tNumber;
	}
	
	public static int DEX_LOAD_STATUS=0;

}
