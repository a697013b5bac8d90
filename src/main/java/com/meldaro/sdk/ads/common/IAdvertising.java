/*
 * Contract each ad back-end fulfils so AdvertisingProxy can drive either network through identical
 * calls. initialize receives the three callbacks that carry events back.
 */
package com.meldaro.sdk.ads.common;

public interface IAdvertising {

    public void initialize(String token, AdsCallback rewardCallback, AdsCallback interstitialCallback, AdsCallback bannerCallback);

    public void loadRewardAds();
    public void showRewardAds(String position);
    public boolean isReadyRewardAd();

    public void loadInterstitialAds();
    public void showInterstitialAds(String position);
    public boolean isReadyInterstitial();

    public void loadBanner();
    public void showBanner();
    public void hideBanner();

    public void showTest();


}
