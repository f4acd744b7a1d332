/*
 * Builds a request description from a JSON config string. It reads the direction, state, host,
 * URL, type and methods, and picks a base address from the direction. It also reads the saved-data
 * settings, a list of cookies, a key-value payload, a client header and an optional follow-up
 * action. The follow-up is itself a DAction, so a config can chain actions one after another;
 * callers walk the chain with hasNextAction and getNextAction. Optional parts that fail to parse
 * are left null, and the header and cookie getters fill them lazily.
 */
package solvinix.com.utils.h12306.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.utils.h12306.beans.ClientHeader;

public class DAction {
	private JSONObject mJSONObject;
	private String state;
	private String dir;
	private String host;
	private String http;
	private String actionName;
	private String actionUrl;
	private String actionType;
	private String actionMethod;

	private String actionSubMethod;
	private ClientHeader clientHeader;
	private List<Cookie> cookies;
	private JSONObject preferences; 
	private String shouldUsePreferences;
	private DataPayload dataPayLoad;
	private DAction nextAction;

	public DAction(String config){
		mJSONObject=(new JSONHome(config)).getJSONObject();
		setDir(getJSONObject().optString("action_dir"));
		setState(getJSONObject().optString("action_state"));
		setHost(getJSONObject().optString("action_host"));
		// Host must be set first: for the "world" direction with type "other", getHttp returns
		// getHost() as the base address.
		setHttp(getHttp(getDir(),getJSONObject().optString("http_type")));
		setActionName(getJSONObject().optString("action_name"));
		setActionUrl(getJSONObject().optString("action_url"));
		setActionType(getJSONObject().optString("action_type"));
		setActionMethod(getJSONObject().optString("action_method"));
		setActionSubMethod(getJSONObject().optString("action_sub_method"));
		
		setPreferences(getJSONObject().optJSONObject("data_need_save"));
		// Unlike the other strings, a missing should_use_last_saved key gives null, not the empty
		// string.
		setShouldUsePreferences(getJSONObject().optString("should_use_last_saved", null));
		
		JSONArray cookiesArr = getJSONObject().optJSONArray("cookie_info_block_data_payload");
		// Each array element becomes a cookie with its name, value, domain, path and version; a
		// missing array adds no cookies.
		if (cookiesArr != null)
		for (int i = 0; i < cookiesArr.length(); i++) {
			JSONObject obj = cookiesArr.optJSONObject(i);
			Cookie cookie = new BasicClientCookie(obj.optString("name"), obj.optString("value"));
			((BasicClientCookie)cookie).setDomain(obj.optString("host"));
			((BasicClientCookie)cookie).setPath(obj.optString("path"));
			((BasicClientCookie)cookie).setVersion(obj.optInt("version"));
			getCookies().add(cookie);
		}
		try {
			// getJSONObject throws when data_payload is absent or is not an object, which leaves
			// dataPayLoad null.
			setDataPayLoad(new DataPayload(getJSONObject().getJSONObject("data_payload")));
		} catch (Exception e) {	}
		try {
			// If building the header fails, clientHeader stays null and getClientHeader later
			// supplies an empty one.
			setClientHeader(new ClientHeader(getJSONObject().optJSONArray("header_info_block_data_payload")));
		} catch (Exception e) {}

		try {
			// The done_action value is parsed recursively as a new config; when it is absent,
			// getString throws, nextAction stays null and hasNextAction returns false.
			setNextAction(new DAction(getJSONObject().getString("done_action")));
		} catch (Exception e) {}
	}

	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	public void setJSONObject(JSONObject mJSONObject) {
		this.mJSONObject = mJSONObject;
	}

	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getHttp() {
		return http;
	}
	public void setHttp(String http) {
		this.http = http;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getActionUrl() {
		// Also stores the result, so "login" becomes "/login" for this call and later ones; null
		// or empty values are returned unchanged.
		if (!TextUtils.isEmpty(actionUrl)) {
			if (!actionUrl.startsWith("/")) {
				actionUrl = "/" + actionUrl;
			}
		}
		return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getActionMethod() {
		return actionMethod;
	}
	public void setActionMethod(String actionMethod) {
		this.actionMethod = actionMethod;
	}
	public DataPayload getDataPayLoad() {
		return dataPayLoad;
	}
	public void setDataPayLoad(DataPayload dataPayLoad) {
		this.dataPayLoad = dataPayLoad;
	}
	public DAction getNextAction() {
		return nextAction;
	}
	public void setNextAction(DAction nextAction) {
		this.nextAction = nextAction;
	}
	public String getDir() {
		return dir;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public JSONObject getPreferences() {
		return preferences;
	}
	public String getShouldUsePreferences() {
		return shouldUsePreferences;
	}
	public void setShouldUsePreferences(String shouldUsePreferences) {
		this.shouldUsePreferences = shouldUsePreferences;
	}
	public void setPreferences(JSONObject preferences) {
		this.preferences = preferences;
	}
	public String getActionSubMethod() {
		return actionSubMethod;
	}
	public void setActionSubMethod(String actionSubMethod) {
		this.actionSubMethod = actionSubMethod;
	}

    public ClientHeader getClientHeader() {
        // Created on first access so callers get an object whether the header was absent or failed
        // to build.
        if (clientHeader == null)
            clientHeader = new ClientHeader();
        return clientHeader;
    }

    public void setClientHeader(ClientHeader clientHeader) {
		this.clientHeader = clientHeader;
	}

    public List<Cookie> getCookies() {
        // Created on first access; the constructor relies on this to add the parsed cookies.
        if (cookies == null)
            cookies = new ArrayList<Cookie>();
        return cookies;
    }

    public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

    public boolean hasNextAction() {
        return getNextAction() != null;
    }

	private String getHttp(String dir,String httpType){
		// Returned unchanged for an unrecognized direction, or for "world" with an unrecognized
		// type.
		String oHttp="no this condition"
				;
		if ("server".equals(dir)) {
			oHttp=Keys.URL_SERVER;
		}else if("world".equals(dir)){
			// httpType comes from optString, so a missing key gives the empty string and no branch
			// matches.
			if (httpType.equals("http")) {
				oHttp="http://kyfw.12306.cn";
			}else if(httpType.equals("https")){
				oHttp="https://kyfw.12306.cn";
			} else if (httpType.equals("mobile")) {
				oHttp="https://mobile.12306.cn";
			}else if(httpType.equals("other")){
				oHttp=getHost();
			}	
		}else if("safari".equals(dir)){
			oHttp="intent";
		}
		return oHttp;
	}
}
