/*
 * Pairs two Android views, an air view group and a bus view group. Both are given at construction
 * and can be replaced through setters, with no other logic.
 */
package solvinix.com.pojo;

import android.view.View;

public class ZZCXHeader {
	View airViewGroup;
	View busViewGroup;

	public ZZCXHeader(View airViewGroup, View busViewGroup) {
		super();
		this.airViewGroup = airViewGroup;
		this.busViewGroup = busViewGroup;
	}

	public View getAirViewGroup() {
		return airViewGroup;
	}

	public void setAirViewGroup(View airViewGroup) {
		this.airViewGroup = airViewGroup;
	}

	public View getBusViewGroup() {
		return busViewGroup;
	}

	public void setBusViewGroup(View busViewGroup) {
		this.busViewGroup = busViewGroup;
	}
}
