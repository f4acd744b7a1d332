/*
 * Wraps a points count that is read from and written to JSON under the key "points".
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class JiFen {
	int points;
	
	public JiFen() {}
	
	/**
	 * A null object or a missing key leaves points at 0.
	 */
	public JiFen(JSONObject o) {
		if(o!=null){
			setPoints(o.optInt("points", 0));
		}
	}
	
	public JiFen(int points) {
		setPoints(points);
	}
	
	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}
	
	public JSONObject getJSONObject(){
		JSONObject o=new JSONObject();
		try {
			o.put("points", getPoints());
		} catch (Exception e) {
		}
		return o;
	}
}
