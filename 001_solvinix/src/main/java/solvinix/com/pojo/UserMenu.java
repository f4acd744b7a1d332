package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * Mirrors the JSON shape shown below, and getJSONObject writes back the same three keys.
 */
public class UserMenu {

	//	{
	//        "enable":false,
	//        "url":"",
	//        "image":""
	//    }

	private boolean enable;
	private String url;
	private String image;

	public UserMenu() {
	}

	public UserMenu(JSONObject json) {

		// The json must not be null, because there is no guard here, unlike the sibling classes.
		setEnable(json.optBoolean("enable"));
		setUrl(json.optString("url"));
		// The "image" key is stored through setImageURL but read back through getImage.
		setImageURL(json.optString("image"));
	}

	/**
	 * @return the enable
	 */
	public boolean isEnable() {
		return enable;
	}

	/**
	 * @param enable
	 *            the enable to set
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImageURL(String image) {
		this.image = image;
	}

	public JSONObject getJSONObject() {

		JSONObject json = new JSONObject();

		// Any failure from put is swallowed, so a partly filled object may be returned.
		try {

			json.put("enable", isEnable());
			json.put("url", getUrl());
			json.put("image", getImage());
		} catch (Exception e) {
		}

		return json;
	}
}
