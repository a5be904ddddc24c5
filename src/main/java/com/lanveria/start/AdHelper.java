package com.lanveria.start;

import android.app.Activity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * Loads the native ads shown between the background rows, once for the whole process, and holds
 * those that the ads SDK has delivered so far.
 */
public class AdHelper {

    public static final String LOG_TAG = "AdHelper";
    public static final int NUM_OF_NATIVE_ADS = 3;

    private static AdHelper instance;

    private final ArrayList<UnifiedNativeAd> adMobNativeAds = new ArrayList<>();

    private AdHelper(Activity activity) {
        new AdLoader(activity, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                adMobNativeAds.add(ad);
            }
        }).loadAds(NUM_OF_NATIVE_ADS);
    }

    public static AdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdHelper(activity);
        }
        return instance;
    }

    public ArrayList<UnifiedNativeAd> getAdMobNativeAds() {
        return adMobNativeAds;
    }
}
