/*
 * Holds a single enable flag that can be read from a JSON object and written back to one under the
 * same "enable" key.
 */
package com.sm.beans;

import org.json.JSONObject;

public class BaiduSSPSettings
{
	private boolean enable;

	public BaiduSSPSettings()
	{

	}

	public BaiduSSPSettings(JSONObject jsonObj)
	{
		// A missing or non-boolean "enable" entry yields false.
		setEnable(jsonObj.optBoolean("enable", false));
	}

	public BaiduSSPSettings(boolean enable, int showAfterCount, int interval)
	{
		setEnable(enable);
	}

	public boolean isEnable()
	{
		return enable;
	}

	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}

	public JSONObject getJSONObject()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			// Any exception from put is swallowed, so the caller may get an object without the
			// key.
			jsonObj.put("enable", isEnable());
		}
		catch (Exception e)
		{
		}
		return jsonObj;
	}
}
