/*
 * Plain holder for an ad display record: the date and time of the last display, both kept as
 * strings, and a running display count. It has no parsing and no validation.
 */
package com.sm.beans;

public class AdsDisplayedInfo
{
	private String lastDisplayedDate;
	private String lastDisplayedTime;
	private int displayedCount;

	/**
	 * Every value goes through its setter, so any logic later added to a setter also applies at
	 * construction.
	 */
	public AdsDisplayedInfo(String date, String time, int count)
	{
		setLastDisplayedDate(date);
		setLastDisplayedTime(time);
		setDisplayedCount(count);
	}

	public String getLastDisplayedDate()
	{
		return lastDisplayedDate;
	}

	public void setLastDisplayedDate(String lastDisplayedDate)
	{
		this.lastDisplayedDate = lastDisplayedDate;
	}

	public String getLastDisplayedTime()
	{
		return lastDisplayedTime;
	}

	public void setLastDisplayedTime(String lastDisplayedTime)
	{
		this.lastDisplayedTime = lastDisplayedTime;
	}

	public int getDisplayedCount()
	{
		return displayedCount;
	}

	public void setDisplayedCount(int displayedCount)
	{
		this.displayedCount = displayedCount;
	}
}
