/*
 * Extends KeyValueType with a selected flag, set when built from an existing KeyValueType, from a
 * key and value, or from JSON, and written back under "selected".
 */
package solvinix.com.pojo.general;

import org.json.JSONObject;

public class KeyValueTypeSelectable extends KeyValueType {

	boolean selected;

	public KeyValueTypeSelectable(KeyValueType kvVeh, boolean selected) {

		// Only the key and value of kvVeh are passed on to the new object.
		super(kvVeh.getKey(), kvVeh.getValue());
		setSelected(selected);
	}

	public KeyValueTypeSelectable(String key,String value, boolean selected) {

		super(key, value);
		setSelected(selected);
	}

	public KeyValueTypeSelectable(JSONObject json) {

		super(json);

		// A missing "selected" defaults to false; json must be non-null because optBoolean is
		// called on it directly.
		setSelected(json.optBoolean("selected", false));
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override public JSONObject getJSONObject() {

		JSONObject json = super.getJSONObject();

		try {
			// An exception here is ignored, and the parent's entries are still returned without
			// the flag.
			json.put("selected", isSelected());
		} catch (Exception e) {
		}

		return json;
	};
}
