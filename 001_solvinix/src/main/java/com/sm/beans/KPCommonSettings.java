/*
 * Mutable settings holder with an int threshold on startup times, two scheme strings, and a limit
 * count and interval. There is no constructor and no parsing, so unset ints read 0 and unset
 * strings read null until a setter runs.
 */
package com.sm.beans;

public class KPCommonSettings
{
	/**
	 * Read and written only through the accessors below.
	 */
	private int showKPAfterStartupTimes;
	private String kpScheme;
	private String kpUserDefineScheme;
	private int kpLimitCount;
	private int kpLimitInterval;

	public int getShowKPAfterStartupTimes()
	{
		return showKPAfterStartupTimes;
	}

	public void setShowKPAfterStartupTimes(int showKPAfterStartupTimes)
	{
		this.showKPAfterStartupTimes = showKPAfterStartupTimes;
	}

	public int getKpLimitCount()
	{
		return kpLimitCount;
	}

	public void setKpLimitCount(int kpLimitCount)
	{
		this.kpLimitCount = kpLimitCount;
	}

	public int getKpLimitInterval()
	{
		return kpLimitInterval;
	}

	public void setKpLimitInterval(int kpLimitInterval)
	{
		this.kpLimitInterval = kpLimitInterval;
	}

	public String getKpUserDefineScheme()
	{
		return kpUserDefineScheme;
	}

	public void setKpUserDefineScheme(String kpUserDefineScheme)
	{
		this.kpUserDefineScheme = kpUserDefineScheme;
	}

	public String getKpScheme()
	{
		return kpScheme;
	}

	public void setKpScheme(String kpScheme)
	{
		this.kpScheme = kpScheme;
	}
}
