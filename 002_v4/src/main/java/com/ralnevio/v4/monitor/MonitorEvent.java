/*
 * Parses one monitoring event from JSON into an integer type from "evt" and a string array from
 * "monlists". optInt gives 0 when "evt" is absent.
 */
package com.ralnevio.v4.monitor;

import com.ralnevio.util.PBLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控事件
 *
 */
public class MonitorEvent {

	private int eventType;
	private String[] monitors;
	
	/**
	 * 构建一个监控事件
	 * @param event 监控事件
	 */
	public MonitorEvent(JSONObject event) {
		
		eventType = event.optInt("evt");
		parseMonitors(event);
	}
	
	/**
	 * 解析监控列表
	 * @param event 监控
	 */
	private void parseMonitors(JSONObject event) {
		
		JSONArray array = null;
		try{
			array = event.optJSONArray("monlists");
			// A missing "monlists" array gives a zero-length monitors array, so getMonitors
			// returns an empty array here rather than null.
			int size = array == null ? 0 : array.length();
			monitors = new String[size];
			for(int i = 0; i < size; i++){
				// Each entry is turned into text with toString, so a numeric entry 5 is stored as
				// "5".
				monitors[i] = array.get(i).toString();
			}
		}catch (JSONException e) {
			PBLog.i(e.getMessage());
		}
		
	}

	/**
	 * 获取监控类型
	 * @return the eventType
	 */
	public int getEventType() {
		return eventType;
	}
	
	public String[] getMonitors(){
		return monitors;
	}
}
