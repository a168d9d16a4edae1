/* Stand-in for the ad network SDK's entry point; no ad network is reached here. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
