// Stand-in for ironSource LevelPlay (an ad service, not rebuilt). Init reports on the main thread;
// a load succeeds once init had an app key and fails otherwise; an APS bid that setNetworkData
// holds for a unit is used by that unit's next load. A ready ad shows once.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, String> metaData = new HashMap<>();
    private static final Map<String, JSONObject> apsBids = new HashMap<>();
    private static String appKey;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoManualListener rewardedListener;
    private static AdInfo interstitialAd;
    private static AdInfo rewardedAd;

    public static void init(Activity activity, String key, InitializationListener listener, AD_UNIT... adUnits) {
        appKey = key;
        main.post(listener::onInitializationComplete);
    }

    /**
     * The value is only stored and nothing in this stub reads it, while the SDK passes metadata on
     * to its networks.
     */
    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setNetworkData(String network, JSONObject data) {
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String unit = it.next();
            apsBids.put(unit, data.optJSONObject(unit));
        }
    }

    /**
     * These only log here; the SDK uses them to follow the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
        Log.d("IronSource", "onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.d("IronSource", "onResume " + activity.getClass().getSimpleName());
    }

    private static IronSourceError loadError() {
        return appKey == null || appKey.isEmpty() ? new IronSourceError(508, "Init failed: missing app key") : null;
    }

    private static AdInfo fill(AD_UNIT unit) {
        JSONObject bid = apsBids.remove(unit.toString());
        return new AdInfo(unit.toString(), bid != null ? "APS" : "ironSource", bid);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        main.post(() -> {
            LevelPlayBannerListener listener = banner.getLevelPlayBannerListener();
            if (listener == null || banner.isDestroyed())
                return;
            if (loadError() != null)
                listener.onAdLoadFailed(loadError());
            else
                listener.onAdLoaded(fill(AD_UNIT.BANNER));
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        main.post(() -> {
            if (loadError() != null) {
                interstitialListener.onAdLoadFailed(loadError());
                return;
            }
            interstitialAd = fill(AD_UNIT.INTERSTITIAL);
            interstitialListener.onAdReady(interstitialAd);
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    /**
     * The placement is ignored, and opened, show-succeeded and closed are all reported at once on
     * the caller's thread with no screen shown. The SDK reports closed only when the user leaves
     * the ad.
     */
    public static void showInterstitial(String placement) {
        AdInfo ad = interstitialAd;
        interstitialAd = null;
        if (ad == null) {
            interstitialListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
            return;
        }
        interstitialListener.onAdOpened(ad);
        interstitialListener.onAdShowSucceeded(ad);
        interstitialListener.onAdClosed(ad);
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void loadRewardedVideo() {
        main.post(() -> {
            if (loadError() != null) {
                rewardedListener.onAdLoadFailed(loadError());
                return;
            }
            rewardedAd = fill(AD_UNIT.REWARDED_VIDEO);
            rewardedListener.onAdReady(rewardedAd);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAd != null;
    }

    public static void showRewardedVideo(String placement) {
        AdInfo ad = rewardedAd;
        rewardedAd = null;
        if (ad == null) {
            rewardedListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
            return;
        }
        // The reward always comes between opened and closed here, in one synchronous run. The SDK
        // may report the reward after closed, so callers should not rely on this order.
        rewardedListener.onAdOpened(ad);
        rewardedListener.onAdRewarded(new Placement(placement), ad);
        rewardedListener.onAdClosed(ad);
    }
}
