/* Stand-in for the ad network SDK's Ad type; no ad network is reached here. */
package com.facebook.ads;

public interface Ad {
}
