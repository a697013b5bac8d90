package com.weldanix.sdk.ads.common;

/**
 * Events of one ad unit. The base does nothing; AdvertisingProxy's subclasses send them to Unity.
 */
public class AdsCallback {
    public void onAdLoaded(String adNetwork) {
    }

    public void onAdShow() {
    }

    public void onAdClose(String jsonInfo) {
    }

    public void onImpression(String jsonInfo) {
    }
}
