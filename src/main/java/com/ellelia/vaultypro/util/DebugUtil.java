/*
 * Times code sections by tag: Start stores the current time in a shared map and Stop logs the
 * elapsed milliseconds. Stop on a tag never started unboxes null and throws NullPointerException.
 * Tags stay in the map after Stop.
 */
package com.ellelia.vaultypro.util;

import java.util.HashMap;
import java.util.Map;

public class DebugUtil {
	
	private static Map<String,Long> timecounts = new HashMap<String,Long>();
	public static void Start(String tags){
		long start = System.currentTimeMillis();
		LogManager.definedLog("Start Time Count("+tags+") At:"+start+"ms");
		timecounts.put(tags, start);
	}
	public static void Stop(String tags){
		long end = System.currentTimeMillis();
		LogManager.definedLog("Stop Time Count("+tags+") At:"+end+"ms Cost:"+(end-timecounts.get(tags))+"ms");
	}
}
