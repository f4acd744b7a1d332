package solvinix.com.pojo.general;

import org.json.JSONObject;

/**
 * A key and its display value, stored as {"key":..,"value":..}.
 */
public class KeyValueType {

	String key;
	String value;

	public KeyValueType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public KeyValueType(JSONObject json) {
		this(json.optString("key"), json.optString("value"));
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("key", getKey());
			json.put("value", getValue());
		} catch (Exception e) {
		}
		return json;
	}
}
