/*
 * Stand-in for the ad network SDK's interstitial ad. The ad network can't be reached here, so
 * it fills no ad: it is never loaded and never shows.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }
}
