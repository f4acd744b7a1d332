/*
 * Rewrites raw train status text into short display strings. format tests marker phrases in a
 * fixed order, takes the first that matches, and returns the input unchanged if none does. isType1
 * and isHtml serve as its later checks, and getTime pulls an HH:MM fragment out of text.
 */
package com.sm.h12306;

import com.sm.common.Common;

public class FormatZWD
{
	public static String format(String str, String fromStation)
	{
		if (str.contains("始发站，没有该列车到达信息"))
		{
			str = "始发站无到达信息";
		}
		else if (str.contains("请稍候重新查询"))
		{
			str = "——";
		}
		else if (str.contains("的时间为"))
		{
			// The marker is four characters long, so +4 starts right after it.
			String tmpStr = str.substring(str.indexOf("的时间为") + 4);

			// A short tail such as "12:30" (five characters) gets a prefix; anything longer is
			// returned as is.
			if (tmpStr.length() <= 5)
			{
				if (str.contains("预计"))
				{
					str = "预计到达时间为" + tmpStr;
				}
				else
				{
					str = "到达时间为" + tmpStr;
				}
			}
			else
			{
				str = tmpStr;
			}
		}
		else if (isType1(str))
		{
			// Skips the three-character marker plus one more character, then removes the departure
			// station name followed by 站.
			str = "预计" + str.substring(str.indexOf("次列车") + 4).replace(fromStation + "站", "");
		}
		else if (isHtml(str))
		{
			str = "——";
		}

		return str;
	}

	public static String getTime(String oriStr)
	{
		String time = "";

		try
		{
			int iDot = oriStr.indexOf(":");

			// Requires digits on both sides of the first colon; an index past either end throws,
			// and the catch returns "".
			if (iDot >= 0 && Common.isNumeric(String.valueOf(oriStr.charAt(iDot + 1)))
					&& Common.isNumeric(String.valueOf(oriStr.charAt(iDot - 1))))
			{
				// Takes the two characters before the colon and two after, e.g. "到达12:30" gives
				// "12:30".
				time = oriStr.substring(iDot - 2, iDot + 3);
			}
		}
		catch (Exception e)
		{
		}

		return time;
	}

	public static boolean isType1(String str)
	{
		boolean isType1 = false;
		try
		{
			if (str.startsWith("预计"))
			{
				int p = str.indexOf("次列车");
				if (p > 0)
				{
					isType1 = true;
					String cd = str.substring(2, p).toUpperCase();

					// cd holds p-2 characters. If all of them are digits, uppercase letters or
					// '/', the index then runs past its end, and the catch returns with isType1
					// still true.
					for (int i = 0; i < p; i++)
					{
						char c = cd.charAt(i);
						if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || c == '/'))
						{
							isType1 = false;
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return isType1;
	}

	public static boolean isHtml(String str)
	{
		return str.contains("<!");
	}
}
