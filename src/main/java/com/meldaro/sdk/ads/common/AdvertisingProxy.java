/*
 * Routes ad requests from the game to one of two mediation back-ends chosen by an integer type: 1
 * for AppLovinMaxSDK and 2 for IronsourceSDK. It also relays their ad events back to Unity.
 * initialize creates each back-end only when its id is non-empty and gives it the three shared
 * callback objects. The ironSource back-end may be created after a delay. Each dispatch method
 * looks up the back-end for its type and does nothing, or returns false, when the type is unknown
 * or that back-end does not exist yet. Events reach a Unity object named AdvertisingProxy on the
 * main thread.
 */
package com.meldaro.sdk.ads.common;

import android.os.Handler;
import android.os.Looper;

import com.meldaro.sdk.ads.ironsource.IronsourceSDK;
import com.meldaro.sdk.ads.max.AppLovinMaxSDK;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

public class AdvertisingProxy {

    private Boolean _isSetUmp = false;

    private static AdvertisingProxy _instance;
    public static AdvertisingProxy getInstance(){
        if( _instance == null ){
            _instance = new AdvertisingProxy();
        }
        return _instance;
    }

    /**
     * Both are null until initialize creates them. The ironSource one can stay null for sec
     * seconds after initialize returns, so type-2 calls in that window do nothing.
     */
    private IAdvertising _maxAdvertising;
    private IAdvertising _ironSourceAdvertising;

    /**
     * A sec above 0 delays ironSource creation by that many seconds: 5 becomes 5000 ms. A sec of 0
     * or below creates it at once. A second call replaces any existing back-ends with new
     * instances.
     */
    public void initialize(String maxId, String ironId, int sec){
        try{
            if( maxId != null && maxId.length() != 0 ){
                _maxAdvertising = new AppLovinMaxSDK();
                _maxAdvertising.initialize(maxId, rewardAdsCallback, interstitialAdsCallback, bannerCallback);
            }

            if(sec > 0){
                if( ironId != null && ironId.length() != 0 )
                {
                    // delay the ironSource initialization by sec seconds
                    new Handler().postDelayed(new Runnable() { public void run() {
                        _ironSourceAdvertising = new IronsourceSDK();
                        _ironSourceAdvertising.initialize(ironId, rewardAdsCallback, interstitialAdsCallback, bannerCallback);
                    } }, TimeUnit.SECONDS.toMillis(sec));
                }
            }
            else{
                if( ironId != null && ironId.length() != 0 )
                {
                    _ironSourceAdvertising = new IronsourceSDK();
                    _ironSourceAdvertising.initialize(ironId, rewardAdsCallback, interstitialAdsCallback, bannerCallback);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }



    /**
     * Type 1 selects the MAX back-end and type 2 the ironSource one. Any other value, or a
     * back-end not yet created, makes this method and the matching dispatch methods below return
     * without effect.
     */
    public void loadRewardAds(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.loadRewardAds();
    }

    public void showRewardAds(String position, int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.showRewardAds(position);
    }

    /**
     * Returns false instead of throwing when no back-end matches, so callers can ask before
     * initialization has finished.
     */
    public boolean isReadyRewardAd(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return false;
        return proxy.isReadyRewardAd();
    }



    public void loadInterstitialAds(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.loadInterstitialAds();
    }

    public void showInterstitialAds(String position, int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.showInterstitialAds(position);
    }

    public boolean isReadyInterstitial(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return false;
        return proxy.isReadyInterstitial();
    }




    public void loadBanner(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.loadBanner();
    }

    public void showBanner(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.showBanner();
    }

    public void hideBanner(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.hideBanner();
    }


    /**
     * Sends the type straight to OnAdSourceInit on the calling thread, without the main-thread
     * posting that sendToUnity uses.
     */
    public void initCallback(int type){
        UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnAdSourceInit", String.valueOf(type));
    }


    public void showTest(int type){
        IAdvertising proxy = null;
        if( type == 1){
            proxy = _maxAdvertising;
        }
        else if( type == 2 ){
            proxy = _ironSourceAdvertising;
        }
        if( proxy == null )
            return;
        proxy.showTest();
    }




    /**
     * One callback object is shared by both back-ends, so the Unity method names alone do not show
     * which network raised an event. Each override keeps the base behaviour through super before
     * forwarding.
     */
    private AdsCallback rewardAdsCallback = new AdsCallback() {
        @Override
        public void onAdLoaded(String json) {
            super.onAdLoaded(json);
            sendToUnity("AdvertisingProxy", "OnRewardAdLoaded", json);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // onAdShow carries no payload, so the fixed string impression is sent.
            sendToUnity("AdvertisingProxy", "OnRewardAdShow", "impression");
        }

        @Override
        public void onAdClose(String json) {
            super.onAdClose(json);
            sendToUnity("AdvertisingProxy", "OnRewardAdClose", json);
        }

        @Override
        public void onImpression(String json) {
            super.onImpression(json);
            sendToUnity("AdvertisingProxy", "OnRewardAdImpression", json);
        }
    };


    private AdsCallback interstitialAdsCallback = new AdsCallback() {
        @Override
        public void onAdLoaded(String json) {
            super.onAdLoaded(json);
            sendToUnity("AdvertisingProxy", "OnInterstitialAdLoaded", json);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            sendToUnity("AdvertisingProxy", "OnInterstitialAdShow", "impression");
        }

        @Override
        public void onAdClose(String json) {
            super.onAdClose(json);
            sendToUnity("AdvertisingProxy", "OnInterstitialAdClose", json);
        }

        @Override
        public void onImpression(String json) {
            super.onImpression(json);
            sendToUnity("AdvertisingProxy", "OnInterstitialAdImpression", json);
        }
    };

    /**
     * Only loads and impressions are overridden for banners, so banner show and close events send
     * no message from here.
     */
    private AdsCallback bannerCallback = new AdsCallback() {
        @Override
        public void onAdLoaded(String json) {
            super.onAdLoaded(json);
            sendToUnity("AdvertisingProxy", "OnBannerLoaded", json);
        }

        @Override
        public void onImpression(String json) {
            super.onImpression(json);
            sendToUnity("AdvertisingProxy", "OnBannerImpression", json);
        }
    };

    /**
     * Posting to the main looper makes UnitySendMessage run on the main thread whatever thread the
     * ad SDK calls back on. A null payload is sent as an empty string, while a null object or
     * method name drops the message.
     */
    private void sendToUnity(String goName, String methodName, String s) {
        if( goName == null || methodName == null )
            return;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            String message = s == null ? "" : s;
            UnityPlayer.UnitySendMessage(goName, methodName, message);
        });
    }

}
