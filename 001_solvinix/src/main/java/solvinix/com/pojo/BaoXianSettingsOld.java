/*
 * Plain holder for two flags with a mode each, filled from arguments, a JSON object or left at
 * defaults. CHANNEL_BAOXIAN_163 and CHANNEL_BAOXIAN_BIGFISH define 0 and 1 as integer constants.
 */
package solvinix.com.pojo;

import org.json.JSONObject;

public class BaoXianSettingsOld {
	public static final int CHANNEL_BAOXIAN_163 = 0;
	public static final int CHANNEL_BAOXIAN_BIGFISH = 1;

	boolean rk1;
	boolean rk2;
	int rk1Mode;
	int rk2Mode;

	public BaoXianSettingsOld(){

	}

	public BaoXianSettingsOld(boolean rk1, int rk1mode, boolean rk2, int rk2mode){
		setRk1(rk1);
		setRk1Mode(rk1mode);
		setRk2(rk2);
		setRk2Mode(rk2mode);
	}

	/**
	 * jsonObj must be non-null. A missing rk1 or rk2 key gives false, and a missing rk1mode or
	 * rk2mode key gives 0 through optInt's default.
	 */
	public BaoXianSettingsOld(JSONObject jsonObj){
		setRk1(jsonObj.optBoolean("rk1", false));
		setRk1Mode(jsonObj.optInt("rk1mode"));
		setRk2(jsonObj.optBoolean("rk2", false));
		setRk2Mode(jsonObj.optInt("rk2mode"));
	}

	public boolean isRk1() {
		return rk1;
	}

	public void setRk1(boolean rk1) {
		this.rk1 = rk1;
	}

	public boolean isRk2() {
		return rk2;
	}

	public void setRk2(boolean rk2) {
		this.rk2 = rk2;
	}

	public int getRk1Mode() {
		return rk1Mode;
	}

	public void setRk1Mode(int rk1Mode) {
		this.rk1Mode = rk1Mode;
	}


	public int getRk2Mode() {
		return rk2Mode;
	}

	public void setRk2Mode(int rk2Mode) {
		this.rk2Mode = rk2Mode;
	}


}
