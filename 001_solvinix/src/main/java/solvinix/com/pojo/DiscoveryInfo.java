/*
 * Holds a discovery page description that is built from a JSONObject and written back out by
 * getJSONObject. The JSON constructor fills the scalar fields, a nested Settings object, and three
 * lists of WLItem and Inject entries. The getters for settings and for the lists create empty
 * instances on first use, so callers and the constructor can append without null checks.
 * getJSONObject writes the fields back under the JSON keys, with needClientInfo travelling as
 * "clientinfo". Settings and Inject are inner classes, so each instance belongs to the
 * DiscoveryInfo that created it.
 */
package solvinix.com.pojo;

import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryInfo {
	boolean enable;
	String url;
	Settings settings;
	boolean notice;
	String tabname;
	String title;
	boolean preload;
	boolean needClientInfo;
	ArrayList<Inject> injects;
	ArrayList<WLItem> wxWiteList;
	ArrayList<WLItem> apkWhiteList;
	
	public DiscoveryInfo() {
	}
	
	/**
	 * A null object leaves every field at its default: booleans are false, strings and settings
	 * are null, and the lists stay unallocated until a getter runs. Missing keys read as false for
	 * booleans and as the empty string for strings, which is how the org.json opt methods behave.
	 */
	public DiscoveryInfo (JSONObject o) {
		if (o == null) {
			return;
		}
		setEnable(o.optBoolean("enable"));
		String url=o.optString("url");
		setUrl(url);
		// Html.fromHtml unescapes entities, so a value like "a&amp;b" becomes "a&b". An empty url
		// is kept as is.
		if(!TextUtils.isEmpty(url)){
			setUrl(Html.fromHtml(url).toString());
		}
		// A Settings is always created here, even when the "settings" key is absent; in that case
		// Settings(null) returns early and keeps its field defaults, so scrollbar and zoom stay
		// true.
		setSettings(new Settings(o.optJSONObject("settings")));
		setNotice(o.optBoolean("notice"));
		setTabname(o.optString("tabname"));
		setTitle(o.optString("title"));
		setPreload(o.optBoolean("preload"));
		setNeedClientInfo(o.optBoolean("clientinfo"));
		// Each element is appended through the lazy getter. A missing key, or an empty array,
		// therefore never calls the getter, and the list stays null until it is first read.
		JSONArray jarray = o.optJSONArray("wxlist");
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				getWxWiteList().add(new WLItem(jarray.optJSONObject(i)));
			}
		}
		jarray = o.optJSONArray("apklist");
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				getApkWhiteList().add(new WLItem(jarray.optJSONObject(i)));
			}
		}
		jarray = o.optJSONArray("inject");
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				getInjects().add(new Inject(jarray.optJSONObject(i)));
			}
		}
	}
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Never returns null, because a missing Settings is replaced by a default one; getJSONObject
	 * relies on this when it calls getSettings().getJSONObject().
	 */
	public Settings getSettings() {
		if (settings == null) {
			settings = new Settings();
		}
		return settings;
	}
	public void setSettings(Settings settings) {
		this.settings = settings;
	}
	public boolean isNotice() {
		return notice;
	}
	public void setNotice(boolean notice) {
		this.notice = notice;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isPreload() {
		return preload;
	}
	public void setPreload(boolean preload) {
		this.preload = preload;
	}
	public boolean isNeedClientInfo() {
		return needClientInfo;
	}
	public void setNeedClientInfo(boolean needClientInfo) {
		this.needClientInfo = needClientInfo;
	}
	/**
	 * Allocates the list on the first call and returns the same instance afterwards, so callers
	 * may add to it directly; getWxWiteList and getApkWhiteList work the same way.
	 */
	public ArrayList<Inject> getInjects() {
		if (injects == null) {
			injects =  new ArrayList<Inject>();
		}
		return injects;
	}
	public void setInjects(ArrayList<Inject> injects) {
		this.injects = injects;
	}
	public ArrayList<WLItem> getWxWiteList() {
		if (wxWiteList == null) {
			wxWiteList = new ArrayList<WLItem>();
		}
		return wxWiteList;
	}
	public void setWxWiteList(ArrayList<WLItem> wxWiteList) {
		this.wxWiteList = wxWiteList;
	}
	public ArrayList<WLItem> getApkWhiteList() {
		if (apkWhiteList == null) {
			apkWhiteList = new ArrayList<WLItem>();
		}
		return apkWhiteList;
	}
	public void setApkWhiteList(ArrayList<WLItem> apkWhiteList) {
		this.apkWhiteList = apkWhiteList;
	}
	/**
	 * @return the tabname
	 */
	public String getTabname() {
		return tabname;
	}
	/**
	 * @param tabname the tabname to set
	 */
	public void setTabname(String tabname) {
		this.tabname = tabname;
	}
	/**
	 * Builds a fresh JSONObject on each call. A null url or title is left out, since org.json
	 * removes a key when put receives null. A list is written only when it is non-empty, so an
	 * object with no injects has no "inject" key, and reading it back gives an empty list again.
	 * Any exception is swallowed, and the partly filled object is returned.
	 */
	public JSONObject getJSONObject() {
		JSONObject o = new JSONObject();
		try {
			o.put("enable", isEnable());
			o.put("url", getUrl());
			o.put("settings", getSettings().getJSONObject());
			o.put("notice", isNotice());
			o.put("title", getTitle());
			o.put("preload", isPreload());
			o.put("clientinfo", isNeedClientInfo());
			if (getWxWiteList().size() > 0) {
				JSONArray o1 = new JSONArray();
				for (int i = 0; i < getWxWiteList().size(); i++) {
					o1.put(getWxWiteList().get(i).getJSONObject());
				}
				o.put("wxlist", o1);
			}
			if (getApkWhiteList().size() > 0) {
				JSONArray o1 = new JSONArray();
				for (int i = 0; i < getApkWhiteList().size(); i++) {
					o1.put(getApkWhiteList().get(i).getJSONObject());
				}
				o.put("apklist", o1);
			}
			if (getInjects().size() > 0) {
				JSONArray o1 = new JSONArray();
				for (int i = 0; i < getInjects().size(); i++) {
					o1.put(getInjects().get(i).getJSONObject());
				}
				o.put("inject", o1);
			}
		} catch (Exception e) {
		}
		return o;
	}
	
	/**
	 * Display options for the page. scrollBar and zoom start as true; the other flags start false,
	 * navBar starts at 0, and the strings start null.
	 */
	public class Settings {
		public Settings() {
		}
		
		public Settings(JSONObject o) {
			if (o == null) {
				return;
			}
			setVer(o.optString("ver"));
			setCache(o.optBoolean("cache"));
			// These two lines pass true as the fallback, so absent keys match the field defaults;
			// the other keys fall back to false, 0 or the empty string.
			setScrollBar(o.optBoolean("scrollbar", true));
			setZoom(o.optBoolean("zoom", true));
			setClickJumpOut(o.optBoolean("clickJumpOut"));
			setLoadingView(o.optBoolean("loadingView"));
			setBaseUrl(o.optString("baseurl"));
			setNavBar(o.optInt("navBar"));
		}
		
		String ver;
		boolean cache;
		boolean scrollBar = true;
		boolean zoom = true;
		String baseUrl;
		boolean clickJumpOut;
		boolean loadingView;
		int navBar;
		
		public String getVer() {
			return ver;
		}
		public void setVer(String ver) {
			this.ver = ver;
		}
		public boolean isCache() {
			return cache;
		}
		public void setCache(boolean cache) {
			this.cache = cache;
		}
		public boolean isScrollBar() {
			return scrollBar;
		}
		public void setScrollBar(boolean scrollBar) {
			this.scrollBar = scrollBar;
		}
		public boolean isZoom() {
			return zoom;
		}
		public void setZoom(boolean zoom) {
			this.zoom = zoom;
		}
		public String getBaseUrl() {
			return baseUrl;
		}
		public void setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
		}
		public boolean isClickJumpOut() {
			return clickJumpOut;
		}
		public void setClickJumpOut(boolean clickJumpOut) {
			this.clickJumpOut = clickJumpOut;
		}
		public boolean isLoadingView() {
			return loadingView;
		}
		public void setLoadingView(boolean loadingView) {
			this.loadingView = loadingView;
		}
		public int getNavBar() {
			return navBar;
		}
		public void setNavBar(int navBar) {
			this.navBar = navBar;
		}
		public JSONObject getJSONObject() {
			JSONObject o = new JSONObject();
			try {
				o.put("ver", getVer());
				o.put("cache", isCache());
				o.put("scrollbar", isScrollBar());
				o.put("zoom", isZoom());
				o.put("clickJumpOut", isClickJumpOut());
				o.put("loadingView", isLoadingView());
				o.put("baseurl", getBaseUrl());
				o.put("navBar", getNavBar());
			} catch (Exception e) {
			}
			return o;
		}
	}
	
	/**
	 * Holds one url and script pair, read from "url" and "js" and written back under the same
	 * keys; the constructor requires a non-null object.
	 */
	public class Inject {
		public Inject(JSONObject o) {
			setUrl(o.optString("url"));
			setJavaScript(o.optString("js"));
		}
		
		String url;
		String javaScript;
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getJavaScript() {
			return javaScript;
		}
		public void setJavaScript(String javaScript) {
			this.javaScript = javaScript;
		}
		public JSONObject getJSONObject() {
			JSONObject o = new JSONObject();
			try {
				o.put("url", getUrl());
				o.put("js", getJavaScript());
			} catch (Exception e) {
			}
			return o;
		}
	}
}
