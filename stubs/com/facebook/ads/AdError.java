// Stand-in for the Facebook ads SDK's AdError, an ad service not served here.
package com.facebook.ads;

public class AdError {

	public static final AdError NO_FILL = new AdError();
}
