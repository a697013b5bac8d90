package com.weldanix.sdk.ads.common;

/**
 * What AdvertisingProxy calls on the network implementation it creates by class name.
 */
public interface IAdvertising {

    public void initialize(String keys, AdsCallback rewardCallback, AdsCallback interstitialCallback, AdsCallback bannerCallback);

    public void showRewardAds(String placement);
    public boolean isReadyRewardAd();

    public void showInterstitialAds(String placement);
    public boolean isReadyInterstitial();

    public void showBanner();
    public void hideBanner();
}
