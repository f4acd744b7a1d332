/*
 * Holds one set of filter choices: a date string, a time window, an offline-hiding flag, a
 * FilterExtend with extra options and a list of KeyValueTypeSelectable entries. The getters for
 * FilterEx and ddjFilter allocate on the first call, so they never return null, and callers can
 * change the returned objects in place.
 */
package solvinix.com.pojo;

import java.util.ArrayList;

import solvinix.com.pojo.general.KeyValueTypeSelectable;
import solvinix.com.utils.TimeFilter;

public class FilterCondition {
	private String DATE;
	/**
	 * The window starts at the TimeFilter bounds TIME_0 and TIME_24; the setters store any value
	 * exactly as given.
	 */
	private int TimeFrom=TimeFilter.TIME_0;
	private int TimeTo=TimeFilter.TIME_24;
	private boolean hideOffline;
	private FilterExtend FilterEx;
	private ArrayList<KeyValueTypeSelectable> ddjFilter;

	public String getDATE() {
		return DATE;
	}

	public void setDATE(String DATE) {
		this.DATE = DATE;
	}

	/**
	 * @return the timeFrom
	 */
	public int getTimeFrom() {
		return TimeFrom;
	}

	/**
	 * @param timeFrom
	 *            the timeFrom to set
	 */
	public void setTimeFrom(int timeFrom) {
		TimeFrom = timeFrom;
	}

	/**
	 * @return the timeTo
	 */
	public int getTimeTo() {
		return TimeTo;
	}

	/**
	 * @param timeTo
	 *            the timeTo to set
	 */
	public void setTimeTo(int timeTo) {
		TimeTo = timeTo;
	}

	public boolean isHideOffline() {
		return hideOffline;
	}

	public void setHideOffline(boolean hideOffline) {
		this.hideOffline = hideOffline;
	}

	public FilterExtend getFilterEx() {
		if (FilterEx == null) {
			FilterEx = new FilterExtend();
		}
		return FilterEx;
	}

	public void setFilterEx(FilterExtend filterEx) {
		FilterEx = filterEx;
	}

	/**
	 * @return the ddjFilter
	 */
	public ArrayList<KeyValueTypeSelectable> getDdjFilter() {
		if (ddjFilter == null) {
			ddjFilter = new ArrayList<KeyValueTypeSelectable>();
		}
		return ddjFilter;
	}

	/**
	 * @param ddjFilter
	 *            the ddjFilter to set
	 */
	public void setDdjFilter(ArrayList<KeyValueTypeSelectable> ddjFilter) {
		this.ddjFilter = ddjFilter;
	}
}
