/*
 * Holds three reservation plan options, main, alt and market, each a Plan with an enable flag, a
 * title and a default-check flag, read from the "main", "alt" and "market" entries of a JSON
 * object. Each getter creates an empty Plan when its field is null, so callers never receive null
 * even after a setter has stored null.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class UpdateReserve {

	Plan planMain;
	Plan planAlt;
	Plan planMarket;

	/**构造方法*/
	public UpdateReserve() {
	}

	/**构造方法*/
	public UpdateReserve(JSONObject json) {

		// A null json leaves all three fields null, and the getters later fill each one with an
		// empty Plan.
		if (json != null) {

			// optJSONObject gives null when the key is absent or not an object, and Plan accepts
			// that, yielding enable false, defaultCheck false and title null.
			setPlanMain(new Plan(json.optJSONObject("main")));
			setPlanAlt(new Plan(json.optJSONObject("alt")));
			setPlanMarket(new Plan(json.optJSONObject("market")));
		}
	}

	public Plan getPlanAlt() {

		if (planAlt == null) {

			planAlt = new Plan();
		}

		return planAlt;
	}

	public void setPlanAlt(Plan planAlt) {

		this.planAlt = planAlt;
	}

	public Plan getPlanMarket() {

		if (planMarket == null) {

			planMarket = new Plan();
		}

		return planMarket;
	}

	public void setPlanMarket(Plan planMarket) {

		this.planMarket = planMarket;
	}

	public Plan getPlanMain() {

		if (planMain == null) {

			planMain = new Plan();
		}

		return planMain;
	}

	public void setPlanMain(Plan planMain) {

		this.planMain = planMain;
	}

	/**
	 * Plan is an inner, non-static class, so each instance needs an enclosing UpdateReserve to be
	 * created.
	 */
	public class Plan {

		boolean enable;
		String title;

		boolean defaultCheck;

		/**
		 * @return the defaultCheck
		 */
		public boolean isDefaultCheck() {
			return defaultCheck;
		}

		/**
		 * @param defaultCheck
		 *            the defaultCheck to set
		 */
		public void setDefaultCheck(boolean defaultCheck) {
			this.defaultCheck = defaultCheck;
		}

		public Plan() {
		}

		public Plan(JSONObject json) {

			if (json != null) {

				setEnable(json.optBoolean("enable"));
				// optString gives an empty string rather than null when "title" is missing.
				setTitle(json.optString("title"));
				setDefaultCheck(json.optBoolean("defaultCheck", false));
			}
		}

		public Plan(boolean enable, String title) {
			super();
			this.enable = enable;
			this.title = title;
		}

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

}
