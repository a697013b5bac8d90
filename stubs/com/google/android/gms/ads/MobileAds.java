// Stand-in for Google Mobile Ads (an ad service, not rebuilt): initialize marks the SDK ready and
// reports at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        MobileAdsState.initialized = true;
        listener.onInitializationComplete(new InitializationStatus());
    }
}
