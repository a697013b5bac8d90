// Stand-in for Amazon APS (an ad service, not rebuilt): keeps the app id and settings that a bid
// request needs.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    static String appId;
    static DTBAdNetworkInfo networkInfo;
    private static final AdRegistration instance = new AdRegistration();

    public static AdRegistration getInstance(String id, Context context) {
        appId = id;
        return instance;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        networkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }
}
