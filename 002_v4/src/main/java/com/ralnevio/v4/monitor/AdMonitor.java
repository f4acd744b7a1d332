/*
 * Turns one ad's JSON object into its id plus a list of MonitorEvent objects, one for each object
 * in its "evtmonlists" array. The constructor reads the id first. It then hands that array to
 * parseEvents, which builds each event and appends it in array order.
 */
package com.ralnevio.v4.monitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告监测数据，包括adId和事件监测列表
 *
 */
public class AdMonitor {
	
	private String adId;
	private List<MonitorEvent> monitorEvents;
	
	/**
	 * 广告监测
	 * @param ad json对象
	 * @throws org.json.JSONException
	 */
	public AdMonitor(JSONObject ad) throws JSONException {
		monitorEvents = new ArrayList<MonitorEvent>();
		// optString gives an empty string, not null, when "adid" is absent.
		adId =  ad.optString("adid");
		parseEvents(ad.optJSONArray("evtmonlists"));
	}
	

	/**
	 * 解析事件监测
	 * @param evtArray json数组
	 * @throws org.json.JSONException
	 */
	private void parseEvents(JSONArray evtArray) throws JSONException {
		// With no "evtmonlists" array, the event list stays empty rather than failing.
		if (evtArray == null) {
			return;
		}
		int size = evtArray.length();
		for (int i = 0; i < size; i++) {
			// A non-object element makes getJSONObject throw, and that JSONException leaves the
			// constructor, so no AdMonitor is built for this ad.
			JSONObject curMonitor = evtArray.getJSONObject(i);
			if (curMonitor != null) {
				MonitorEvent curEvent = new MonitorEvent(curMonitor);
				monitorEvents.add(curEvent);
			}
		}
	}


	/**
	 * 获取广告id
	 * @return the adId
	 */
	public String getAdId() {
		return adId;
	}

	/**
	 * 获取事件上报列表
	 * @return the monitorEvents
	 */
	public List<MonitorEvent> getMonitorEvents() {
		return monitorEvents;
	}
	
	
}
