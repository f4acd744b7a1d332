package solvinix.com.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The discovery page's "apk" action: an app to open in one of the markets listed ("markets",
 * each with its "packageName"), straight away ("directly") or after the prompt; its web "page"
 * when none of the markets is installed.
 */
public class DiscoveryAPK {
	String packageName;
	boolean directly;
	String prompt;
	ArrayList<MarketInfo> supportedMarkts = new ArrayList<MarketInfo>();
	DiscoveryBrowser page;

	public DiscoveryAPK(JSONObject o) {
		if (o == null) {
			o = new JSONObject();
		}
		packageName = o.optString("packageName");
		directly = o.optBoolean("directly");
		prompt = o.optString("prompt");
		JSONArray markets = o.optJSONArray("markets");
		if (markets != null) {
			for (int i = 0; i < markets.length(); i++) {
				supportedMarkts.add(new MarketInfo(markets.optJSONObject(i)));
			}
		}
		page = new DiscoveryBrowser(o.optJSONObject("page"));
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isDirectly() {
		return directly;
	}

	public String getPrompt() {
		return prompt;
	}

	public ArrayList<MarketInfo> getSupportedMarkts() {
		return supportedMarkts;
	}

	public DiscoveryBrowser getPage() {
		return page;
	}

	public static class MarketInfo {
		String packageName;

		public MarketInfo(JSONObject o) {
			if (o != null) {
				packageName = o.optString("packageName");
			}
		}

		public String getPackageName() {
			return packageName;
		}
	}
}
