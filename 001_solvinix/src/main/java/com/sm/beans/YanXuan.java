/*
 * Holds one display item, made of an image link, a target link, a title and a flag, filled from a
 * JSON object or set directly through the constructors and setters.
 */
package com.sm.beans;

import org.json.JSONObject;

public class YanXuan {
	String imgURL;
	String url;
	String title;
	boolean tbProduct;

	public YanXuan() {
	}

	/**
	 * Missing keys give empty strings through optString, and a missing "tb" key gives false.
	 */
	public YanXuan(JSONObject item) {
		setTitle(item.optString("title"));
		setImgURL(item.optString("imgurl"));
		setUrl(item.optString("url"));
		setTbProduct(item.optBoolean("tb", false));
	}

	/**
	 * Leaves the title null and tbProduct false.
	 */
	public YanXuan(String imgURL, String url) {
		setImgURL(imgURL);
		setUrl(url);
	}

	public YanXuan(String imgURL, String url, String title, boolean tbProduct) {
		setImgURL(imgURL);
		setUrl(url);
		setTitle(title);
		setTbProduct(tbProduct);
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isTbProduct() {
		return tbProduct;
	}

	public void setTbProduct(boolean tbProduct) {
		this.tbProduct = tbProduct;
	}

}
