/*
 * Holds the AdMonitor entries parsed from a JSON array of ad objects, or an empty list from the
 * no-argument constructor. A JSONException during parsing is logged rather than thrown, so callers
 * check isEmpty to learn whether anything was parsed.
 */
package com.ralnevio.v4.monitor;

import com.ralnevio.util.PBLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告监测列表
 *
 */
public class AdMonitorList implements Serializable{
	private List<AdMonitor> ads;

	/**
	 * 构造函数
	 * @param adArray json数组
	 */
	public AdMonitorList(JSONArray adArray) {
		ads = new ArrayList<AdMonitor>();
		parseAds(adArray);
	}
	
	public AdMonitorList(){
		ads = new ArrayList<AdMonitor>();
	}
	
	/**
	 * 解析广告
	 * @param adArray json数组
	 */
	private void parseAds(JSONArray adArray) {
		try {
			
			//解析广告
			if (adArray != null && adArray.length() > 0) {
				
				int size = adArray.length();
				
				for (int i = 0; i < size; i++) {
					// The first element that fails to parse ends the loop through the catch below:
					// ads parsed before it stay in the list, and later ones are dropped.
					JSONObject curObj = adArray.getJSONObject(i);
					AdMonitor curAd = new AdMonitor(curObj);
					
					ads.add(curAd);
				}
			}
		} catch (JSONException e) {
			PBLog.i(e.toString());
		}
	}
	
	/**
	 * True both for a null or empty input array and when the first element failed to parse.
	 */
	public boolean isEmpty(){
		return ads.isEmpty();
	}
	
	/**
	 * 获取广告监测列表
	 * @return the ads
	 */
	public List<AdMonitor> getAds() {
		return ads;
	}

	

}
