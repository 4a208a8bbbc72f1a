package com.ellelia.vaultypro.util;

import java.text.SimpleDateFormat;

public class FormatUtils
{
	public static String secondsToDateString(long seconds)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat treats the number as epoch milliseconds in the default time zone.
		return sdf.format(seconds);
	}
}
