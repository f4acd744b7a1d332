package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * The discovery page's "browser" action: a web page to open outside the app, straight away
 * ("directly") or after the user confirms the prompt.
 */
public class DiscoveryBrowser {
	String url;
	boolean directly;
	String prompt;

	/**
	 * A null object leaves every field at its Java default.
	 */
	public DiscoveryBrowser(JSONObject o) {
		if (o != null) {
			url = o.optString("url");
			directly = o.optBoolean("directly");
			prompt = o.optString("prompt");
		}
	}

	public String getUrl() {
		return url;
	}

	public boolean isDirectly() {
		return directly;
	}

	public String getPrompt() {
		return prompt;
	}
}
