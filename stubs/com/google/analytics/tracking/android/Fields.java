// Stand-in for Google Analytics v3's Fields, which is not served here: the name of the screen field of a hit.
package com.google.analytics.tracking.android;

public class Fields {

	public static final String SCREEN_NAME = "&cd";
}
