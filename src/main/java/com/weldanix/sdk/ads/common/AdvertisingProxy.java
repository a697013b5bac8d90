/*
 * Exposes one ad network to Unity through a lazily created singleton, which picks the network
 * implementation by name at runtime and forwards calls to it. Unity calls initialize first, then
 * the show and readiness methods. Before a successful initialize, each of those does nothing or
 * returns false. Ad events come back through three AdsCallback instances, one each for reward,
 * interstitial and banner. Each is relayed to the Unity GameObject named "AdvertisingProxy" as a
 * string message.
 */
package com.weldanix.sdk.ads.common;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AdvertisingProxy
{
    /**
     * Created on the first getInstance call. There is no locking, so the first call should come
     * from one thread.
     */
    private static AdvertisingProxy _instance;
    private IAdvertising _advertising;
    private String _config;

    private Boolean _isSetUmp = false;

    public static AdvertisingProxy getInstance() {
        if (_instance == null)
            _instance = new AdvertisingProxy();
        return _instance;
    }

    /**
     * Handed to the network implementation in initialize. Each override calls the base AdsCallback
     * first and then relays the event to Unity.
     */
    private AdsCallback rewardAdsCallback = new AdsCallback() {
        @Override
        public void onAdLoaded(String adNetwork){
            super.onAdLoaded(adNetwork);
            // UnitySendMessage takes a GameObject name, a method name on it and a single string
            // argument, here the network name passed in by the implementation.
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnRewardAdLoaded", adNetwork);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // onAdShow carries no data, so Unity receives the fixed string "impression".
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnRewardAdShow", "impression");
        }

        @Override
        public void onAdClose(String jsonInfo) {
            super.onAdClose(jsonInfo);
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnRewardAdClose", jsonInfo);
        }

        @Override
        public void onImpression(String jsonInfo) {
            super.onImpression(jsonInfo);
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnRewardAdImpression", jsonInfo);
        }
    };

    private AdsCallback interstitialAdsCallback = new AdsCallback() {
        @Override
        public void onAdLoaded(String adNetwork) {
            super.onAdLoaded(adNetwork);
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnInterstitialAdLoaded", adNetwork);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnInterstitialAdShow", "impression");
        }

        @Override
        public void onAdClose(String jsonInfo) {
            super.onAdClose(jsonInfo);
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnInterstitialAdClose", jsonInfo);
        }

        @Override
        public void onImpression(String jsonInfo) {
            super.onImpression(jsonInfo);
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnInterstitialAdImpression", jsonInfo);
        }
    };

    /**
     * Only the loaded and impression events are relayed for banners. Other banner events keep the
     * base AdsCallback behaviour.
     */
    private AdsCallback bannerCallback = new AdsCallback() {
        @Override
        public void onAdLoaded(String adNetwork) {
            super.onAdLoaded(adNetwork);
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnBannerLoaded", adNetwork);
        }

        @Override
        public void onImpression(String jsonInfo) {
            super.onImpression(jsonInfo);
            UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnBannerImpression", jsonInfo);
        }
    };

    /**
     * Keeps the network name given to the last initialize call, including names that matched no
     * implementation.
     */
    private String _adsNative = null;
    /**
     * ads must match a map key exactly, "Admob" or "Ironsource". Any other value, including null,
     * returns early and leaves _advertising null, so every call below becomes a no-op. The
     * implementation is looked up by class name, so this class has no compile-time reference to
     * either network.
     */
    public void initialize(String config,  String ads) {
        _config = config;
        _adsNative = ads;

        Map<String, String> mapClass = new HashMap<>();
        mapClass.put("Admob", "com.weldanix.sdk.ads.admob.AdmobSDK");
        mapClass.put("Ironsource", "com.weldanix.sdk.ads.ironsource.IronsourceSDK");

        // A later call with an unknown name returns here, so an implementation created by an
        // earlier call stays in use.
        if (!mapClass.containsKey(_adsNative))
            return;

        Class<?> myClass;
        try
        {
            myClass = Class.forName(mapClass.get(_adsNative));
            if (myClass == null)
                return;

            // newInstance needs a public no-argument constructor. If it or forName fails, the
            // catch blocks below leave _advertising as it was.
            _advertising = (IAdvertising) myClass.newInstance();
            // The three callbacks are passed by reference, so the events the implementation raises
            // later reach Unity through them.
            _advertising.initialize(_config, rewardAdsCallback, interstitialAdsCallback, bannerCallback);
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InstantiationException e)
        {
            e.printStackTrace();
        }
    }

    //reward
    public void showRewardAds(final String placementName)
    {
        // Every forwarding method below starts with this guard, so calling before or after a
        // failed initialize is silently ignored.
        if (_advertising == null)
            return;
        _advertising.showRewardAds(placementName);
    }

    public boolean isReadyRewardAd()
    {
        if (_advertising == null)
            return false;
        return _advertising.isReadyRewardAd();
    }

    //interstitial
    public void showInterstitialAds(final String placementName) {
        if (_advertising == null)
            return;
        _advertising.showInterstitialAds(placementName);
    }

    public boolean isReadyInterstitial() {
        if (_advertising == null)
            return false;
        return _advertising.isReadyInterstitial();
    }

    //banner
    public void showBanner() {
        if (_advertising == null)
            return;
        _advertising.showBanner();
    }

    public void hideBanner() {
        if (_advertising == null)
            return;
        _advertising.hideBanner();
    }
}
