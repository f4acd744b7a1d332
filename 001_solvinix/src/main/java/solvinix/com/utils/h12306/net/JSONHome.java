package solvinix.com.utils.h12306.net;

import org.json.JSONObject;

/**
 * A JSON object text read safely: getJSONObject gives null when the text is null or not an
 * object.
 */
public class JSONHome {
	private JSONObject mJSONObject;

	public JSONHome(String json) {
		try {
			mJSONObject = new JSONObject(json);
		} catch (Exception e) {
		}
	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}
}
