/*
 * Holds a set of display settings (an on/off flag, a time limit, a count limit, image and redirect
 * URLs, a title, a skip flag and a minimum interval) and converts them to and from a JSONObject.
 * The JSON constructor reads each value, filling in defaults for missing keys, and getJSONObject
 * writes the same keys back. The two booleans travel in JSON as the strings "1" and "0", so a
 * round trip through both methods keeps every value.
 */
package com.sm.beans;

import org.json.JSONObject;

public class SplashSettings {
	private boolean enable;

	private int limitTime;
	private int limitCount;

	private String imageURL;
	private String redirectURL;
	private String title;

	private boolean canSkip;
	private int minInterval;
	
	/**
	 * These keys are shared by the parsing constructor and getJSONObject, so changing one changes
	 * both the read and the write format.
	 */
	public static final String FIELD_ENABLE = "kpEnable";
	public static final String FIELD_LIMIT_TIME = "kpLimitTime";
	public static final String FIELD_LIMIT_COUNT = "kpLimitCount";
	public static final String FIELD_MIN_INTERVAL = "kpLimitInterval";
	public static final String FIELD_URL_IMAGE = "kpImageURL";
	public static final String FIELD_URL_REDIRECT = "kpRedirect";
	public static final String FIELD_TITLE = "kpTitle";
	public static final String FIELD_CAN_SKIP = "kpCanSkip";

	/**
	 * Leaves both flags false, the ints 0 and the strings null, unlike the JSON constructor, which
	 * never leaves a string null.
	 */
	public SplashSettings() {

	}

	public SplashSettings(JSONObject jsonObject) {
		// The flag is true only when the value's string form is exactly "1"; a missing key falls
		// back to "0" and gives false.
		setEnable("1".equals(jsonObject.optString(FIELD_ENABLE, "0")));
		// optInt yields 0 for a missing or non-numeric value, so the limits and the interval are
		// never left unset.
		setLimitTime(jsonObject.optInt(FIELD_LIMIT_TIME, 0));
		setLimitCount(jsonObject.optInt(FIELD_LIMIT_COUNT, 0));
		// optString with no default returns an empty string for a missing key, so these three
		// fields are never null after parsing.
		setImageURL(jsonObject.optString(FIELD_URL_IMAGE));
		setRedirectURL(jsonObject.optString(FIELD_URL_REDIRECT));
		setTitle(jsonObject.optString(FIELD_TITLE));
		// Unlike enable, this defaults to "1": a missing key leaves skipping allowed.
		setCanSkip("1".equals(jsonObject.optString(FIELD_CAN_SKIP, "1")));
		setMinInterval(jsonObject.optInt(FIELD_MIN_INTERVAL, 0));
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isCanSkip() {
		return canSkip;
	}

	public void setCanSkip(boolean canSkip) {
		this.canSkip = canSkip;
	}

	public int getMinInterval() {
		return minInterval;
	}

	public void setMinInterval(int minInterval) {
		this.minInterval = minInterval;
	}

	public JSONObject getJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Flags are written as "1"/"0" strings, which is the form the constructor reads back.
			jsonObject.put(FIELD_ENABLE, isEnable() ? "1" : "0");
			jsonObject.put(FIELD_LIMIT_TIME, getLimitTime());
			jsonObject.put(FIELD_LIMIT_COUNT, getLimitCount());
			jsonObject.put(FIELD_URL_IMAGE, getImageURL());
			jsonObject.put(FIELD_URL_REDIRECT, getRedirectURL());
			jsonObject.put(FIELD_TITLE, getTitle());
			jsonObject.put(FIELD_CAN_SKIP, isCanSkip() ? "1" : "0");
			jsonObject.put(FIELD_MIN_INTERVAL, getMinInterval());
			return jsonObject;
		} catch (Exception e) {
			// On any exception, returns whatever keys were put before the failure instead of
			// throwing.
			return jsonObject;
		}
	}
}
