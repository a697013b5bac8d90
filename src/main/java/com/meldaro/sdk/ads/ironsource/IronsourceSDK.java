/*
 * Connects the game to the ironSource mediation SDK. initialize parses a JSON config and creates
 * the rewarded wrapper at once. The interstitial and banner wrappers are created only inside the
 * SDK's init-completion lambda. Every load, show and ready call forwards to a wrapper, and while
 * that wrapper is still null the call does nothing or reports not ready, so interstitials and
 * banners work only after AdvertisingProxy has been told that init finished. BuildAdInfoJson turns
 * an impression's AdInfo into the shared revenue map, logs it and returns it as JSON.
 */
package com.meldaro.sdk.ads.ironsource;

import android.app.Activity;
import android.util.Log;

import com.meldaro.sdk.ads.common.AdsCallback;
import com.meldaro.sdk.ads.common.AdvertisingProxy;
import com.meldaro.sdk.ads.common.IAdvertising;
import com.meldaro.sdk.ads.common.LogAdRevenue;
import com.meldaro.sdk.framework.ILifeCycle;
import com.meldaro.sdk.framework.LifeCycle;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class IronsourceSDK extends ILifeCycle implements IAdvertising {
    private static final String TAG = "IronsourceSDK";

    private IronsourceManualRewardAds _rewardAds;
    private IronsourceInterstitial _interstitialAds;
    private IronsourceBanner _banner;

    private Timer _repeatTimer;

    /**
     * Set from the optional "gm" config key; it controls both the test-suite metadata at init and
     * whether showTest does anything.
     */
    private boolean _isTestMode = false;

    @Override
    public void initialize(String paramJson, AdsCallback onRewardAdsCallback, AdsCallback onAdsCallback, AdsCallback onBannerAdsCallback) {
        try {
            // Runs before IronSource.init so this metadata is already set when the SDK starts.
            doGDPR();

            JSONObject param = new JSONObject(paramJson);

            // getString throws JSONException for an absent key, which jumps to the catch below, so
            // there is no SDK init and no LifeCycle registration.
            String appId = param.getString("AppID");
            String userId = param.getString("UserId");

            ApsAdapter.getInstance().initialize();
            _rewardAds = new IronsourceManualRewardAds(onRewardAdsCallback).useAPS(true);

            // "gm" is optional: a missing key only leaves test mode false instead of aborting
            // init, and only the exact string "yes" turns it on.
            try {
                _isTestMode = "yes".equals(param.getString("gm"));
                Log.e(TAG, "initalize EnableGM = " + _isTestMode);
            } catch (JSONException e) {

            }

            if (_isTestMode) {
                IronSource.setMetaData("is_test_suite", "enable");
            }

            // The lambda runs once the SDK reports init complete. Only the three ad units passed
            // as varargs are initialised.
            IronSource.init(UnityPlayer.currentActivity, appId, () -> {
                IronSource.setUserId(userId);

                _interstitialAds = new IronsourceInterstitial(onAdsCallback).useAPS(true);
                _banner = new IronsourceBanner(onBannerAdsCallback).useAPS(true);

                // Reports completion with 2, the same number this class writes as AdsSourceId in
                // its revenue maps.
                AdvertisingProxy.getInstance().initCallback(2);
            }, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

            // Registration happens only after a complete parse, so pause and resume reach the SDK
            // only for a configured instance.
            LifeCycle.getInstance().add(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null adInfo nothing is logged and the result is the empty JSON object "{}". Otherwise
     * the keys match the MAX wrappers' revenue maps, and the map goes to LogAdRevenue and a line
     * goes to ApsAdapter.log.
     */
    public static String BuildAdInfoJson(AdInfo adInfo, String placement) {
        Map<String, Object> ad_info_map = new HashMap<>();

        if (adInfo != null) {
            ad_info_map.put("AdsSourceId", 2);
            ad_info_map.put("AdsType", adInfo.getAdUnit());
            ad_info_map.put("Mediation", adInfo.getAdNetwork());
            ad_info_map.put("AdUnit", adInfo.getInstanceName());
            ad_info_map.put("Value", adInfo.getRevenue());
            ad_info_map.put("Precision", adInfo.getPrecision());
            ad_info_map.put("Placement", placement);
            ad_info_map.put("CurrencyCode", "USD");
            ad_info_map.put("Country", adInfo.getCountry());
            ad_info_map.put("LifetimeRevenue", adInfo.getLifetimeRevenue());

            // The raw unit string first stored under AdsType is replaced by a display name for the
            // three known units, e.g. "rewarded_video" becomes "Rewarded"; any other value stays
            // as it was.
            String unit= adInfo.getAdUnit();
            if (unit.equals("rewarded_video")) {
                ad_info_map.put("AdsType", "Rewarded");
            } else if (unit.equals("interstitial")) {
                ad_info_map.put("AdsType", "Interstitial");
            } else if (unit.equals("banner")) {
                ad_info_map.put("AdsType", "Banner");
            }

            LogAdRevenue.getInstance().log(ad_info_map);
            ApsAdapter.log(
                    "AdsType: " + adInfo.getAdUnit() +
                            " Mediation: " + adInfo.getAdNetwork() +
                            " Value: " + adInfo.getRevenue());

        }

        JSONObject json_object = new JSONObject(ad_info_map);
        return json_object.toString();
    }

    /**
     * Opens the ironSource test suite only when "gm" was "yes" at init.
     */
    @Override
    public void showTest() {
        if (_isTestMode){
            IronSource.launchTestSuite(UnityPlayer.currentActivity);
        }
    }

    @Override
    public void loadRewardAds() {
        if (_rewardAds != null) {
            _rewardAds.load();
        }
    }

    @Override
    public void showRewardAds(String placement) {
        if (_rewardAds != null) {
            _rewardAds.show(placement);
        }
    }

    @Override
    public boolean isReadyRewardAd() {
        return _rewardAds != null && _rewardAds.isReady();
    }

    @Override
    public void loadInterstitialAds() {
        if (_interstitialAds != null) {
            _interstitialAds.load();
        }
    }

    @Override
    public void showInterstitialAds(String placement) {
        if (_interstitialAds != null) {
            _interstitialAds.show(placement);
        }
    }

    @Override
    public boolean isReadyInterstitial() {
        return _interstitialAds != null && _interstitialAds.isReady();
    }

    @Override
    public void loadBanner() {
        if (_banner != null){
            _banner.load();
        }
    }

    @Override
    public void showBanner() {
        if (_banner != null){
            _banner.show();
        }
    }

    @Override
    public void hideBanner() {
        if (_banner != null){
            _banner.hide();
        }
    }

    /**
     * Pause and resume reach this object through LifeCycle once initialize has registered it.
     */
    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * Only the banner is torn down here; the rewarded and interstitial wrappers are left as they
     * are.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (_banner != null){
            _banner.destroy();
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Sets a single metadata flag and nothing else.
     */
    private void doGDPR() {
        IronSource.setMetaData("Moloco_COPPA", "false");
    }
}
