package solvinix.com.pojo;

import org.json.JSONObject;

/**
 * The JSON constructor and the no-argument constructor should share the same defaults, 3 and 1.
 */
public class ZMInputSettings {

	//	{
	//        "zmCols":3,
	//        "lineCols":1
	//    }

	int zmCols;
	int lineCols;

	public ZMInputSettings() {
		zmCols = 3;
		lineCols = 1;
	}

	public ZMInputSettings(JSONObject json) {
		this();

		// A null json keeps both counts at the 3 and 1 the no-argument constructor
		// sets.
		if (json != null) {

			// A missing or non-numeric value falls back to 3 and 1.
			setZmCols(json.optInt("zmCols", 3));
			setLineCols(json.optInt("lineCols", 1));
		}
	}

	/**
	 * @return the zmCols
	 */
	public int getZmCols() {
		return zmCols;
	}

	/**
	 * @param zmCols
	 *            the zmCols to set
	 */
	public void setZmCols(int zmCols) {
		this.zmCols = zmCols;
	}

	/**
	 * @return the lineCols
	 */
	public int getLineCols() {
		return lineCols;
	}

	/**
	 * @param lineCols
	 *            the lineCols to set
	 */
	public void setLineCols(int lineCols) {
		this.lineCols = lineCols;
	}

	public JSONObject getJSONObject() {

		JSONObject json = new JSONObject();

		try {

			json.put("zmCols", getZmCols());
			json.put("lineCols", getLineCols());
		} catch (Exception e) {

		}

		return json;
	}
}
