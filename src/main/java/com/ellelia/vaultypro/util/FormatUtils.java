/*
 * Formats epoch milliseconds as a yyyy-MM-dd string in the default time zone, with a new formatter
 * each call.
 */
package com.ellelia.vaultypro.util;

import java.text.SimpleDateFormat;

public class FormatUtils
{
	public static String millisToDateString(long millis)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(millis);
	}
}
