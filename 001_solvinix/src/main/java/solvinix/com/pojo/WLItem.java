/*
 * Carries three strings, schema, discri and prompt, read from and written back to a JSON object
 * under the same three keys.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class WLItem {
	String schema;
	String discri;
	String prompt;

	public WLItem() {
	}

	public WLItem(String schema, String discri) {
		super();
		this.schema = schema;
		this.discri = discri;
	}

	public WLItem(JSONObject json) {

		// A null json leaves every field null, while a present json turns each missing key into an
		// empty string through optString.
		if(json != null){

			setSchema(json.optString("schema"));
			setDiscri(json.optString("discri"));
			setPrompt(json.optString("prompt"));
		}
	}

	public String getSchema() {

		return schema;
	}

	public void setSchema(String schema) {

		this.schema = schema;
	}

	public String getDiscri() {

		return discri;
	}

	public void setDiscri(String discri) {

		this.discri = discri;
	}

	/**
	 * @return the prompt
	 */
	public String getPrompt() {
		return prompt;
	}

	/**
	 * @param prompt
	 *            the prompt to set
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public JSONObject getJSONObject(){

		JSONObject json = new JSONObject();

		// Any exception from put is swallowed, and the entries added before it are still returned;
		// a null field is left out, since org.json's put removes the key for a null value.
		try {

			json.put("schema", getSchema());
			json.put("discri", getDiscri());
			json.put("prompt", getPrompt());
		} catch (Exception e) {

		}

		return json;
	}

}
