// Stand-in for the Facebook ads SDK's Ad, an ad service not served here.
package com.facebook.ads;

public interface Ad {
}
