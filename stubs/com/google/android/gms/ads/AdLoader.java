/*
 * Stand-in for the Google Mobile Ads SDK's ad loader, which no package registry serves. There is
 * no ad network here, so it loads no ads and never calls its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    public AdLoader(Context context, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
    }

    public void loadAds(int numberOfAds) {
    }
}
