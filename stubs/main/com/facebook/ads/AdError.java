/* Stand-in for the ad network SDK's error type; no ad network is reached here. */
package com.facebook.ads;

public class AdError {
}
