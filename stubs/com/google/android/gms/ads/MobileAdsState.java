// Stand-in for Google Mobile Ads: whether MobileAds.initialize has run in this process.
package com.google.android.gms.ads;

public class MobileAdsState {
    static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
