/*
 * Looks up a station's coordinates in the DataCenter station-location map and turns the
 * comma-separated string into a LocInfo.
 */
package solvinix.com.utils;

import android.text.TextUtils;

import solvinix.com.pojo.LocInfo;
import solvinix.com.utils.h12306.datacenter.DataCenter;

public class LocInfoUtils {

	DataCenter dataCenter;

	public LocInfoUtils(DataCenter dataCenter) {
		super();
		setDataCenter(dataCenter);
	}

	/**
	 * 获取火车站经纬度信息
	 * @return
	 */
	public LocInfo getStationLocation(String stationName) {

		LocInfo locInfo = null;

		String locStr = getDataCenter().getStationLocation().get(stationName);

		if (!TextUtils.isEmpty(locStr)) {

			// The second value is passed to LocInfo first: "116.4,39.9" gives LocInfo(39.9,
			// 116.4); null is returned when the station has no entry or an empty one.
			String[] array = locStr.split(",");

			locInfo = new LocInfo(Double.parseDouble(array[1]), Double.parseDouble(array[0]));
		}

		return locInfo;
	}

	/**
	 * @return the dataCenter
	 */
	public DataCenter getDataCenter() {
		return dataCenter;
	}

	/**
	 * @param dataCenter
	 *            the dataCenter to set
	 */
	public void setDataCenter(DataCenter dataCenter) {
		this.dataCenter = dataCenter;
	}

}
