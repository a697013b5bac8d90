/*
 * Connects the game to AppLovin MAX with Amazon bidding. initialize reads the unit ids from JSON
 * and builds the banner, rewarded and interstitial wrappers before any SDK starts. It then
 * registers the Amazon app and initialises MAX, which reports completion through AdvertisingProxy
 * with 1 and stores the country code that both full-screen wrappers put into their revenue
 * reports. All ad calls forward to the wrappers and do nothing while a wrapper is null. LifeCycle
 * registration runs even when the JSON fails to parse.
 */
package com.meldaro.sdk.ads.max;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.meldaro.sdk.ads.common.AdsCallback;
import com.meldaro.sdk.ads.common.AdvertisingProxy;
import com.meldaro.sdk.ads.common.IAdvertising;
import com.meldaro.sdk.framework.ILifeCycle;
import com.meldaro.sdk.framework.LifeCycle;
import com.taurusx.tax.log.LogUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinMaxSDK extends ILifeCycle implements IAdvertising {

    private static final String TAG = "AppLovinMaxSDK";

    private MaxRewardAds _rewardAds;
    private MaxInterstitial _interstitialAds;
    private MaxSDKBanner _banner;

    private boolean _gamePaused;

    private CountDownTimer _countDownTimer;
    /**
     * Read by MaxInterstitial and MaxRewardAds when revenue is paid; it keeps its default until
     * the MAX init callback overwrites it, so revenue reported before then carries the default.
     */
    public static String CountryCode = "unkown";

    /**
     * Mutable holder for the test-mode flag; showTest reads it.
     */
    class EnableGMWrapper{
        public boolean value;
    }

    /**
     * Assigned only once initialize has parsed every unit id; until then showTest does nothing.
     */
    EnableGMWrapper _enableGMWrapper;

    // 初始化
    @Override
    public void initialize(String paramJson, AdsCallback onRewardAdsCallback, AdsCallback onAdsCallback, AdsCallback onBannerAdsCallback) {

        try {
            final JSONObject param = new JSONObject(paramJson);

            // A missing id key throws and skips every later step. Because the banner is built
            // first, a missing "InterstitialID" leaves the banner and rewarded wrappers built but
            // the interstitial null, and its calls then do nothing.
            _banner = new MaxSDKBanner(
                    param.getString("BannerID"),
                    param.getString("Amazon_BannerID"),
                    onBannerAdsCallback);

            _rewardAds = new MaxRewardAds(
                    param.getString("RewardUnitID"),
                    param.getString("Amazon_RewardUnitID"),
                    onRewardAdsCallback);

            _interstitialAds = new MaxInterstitial(
                    param.getString("InterstitialID"),
                    param.getString("Amazon_InterstitialID"),
                    onAdsCallback
            );

            // The Amazon app is registered here, before the wrappers' first load sends its
            // DTBAdRequest.
            AdRegistration.getInstance(param.getString("Amazon_AppID"), UnityPlayer.currentActivity);
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

            _enableGMWrapper = new EnableGMWrapper();
            _enableGMWrapper.value = false;
            // "gm" is optional: an absent key keeps test mode false, and only "yes" turns it on.
            try {
                String value = param.getString("gm");
                _enableGMWrapper.value = "yes".equals(value);

                Log.e("ApplovinMaxSDK","initalize EnableGM = " + _enableGMWrapper.value);
            } catch (JSONException e) {
            }

            // Test mode turns on Amazon test ads, Amazon logging and the TaurusX LogUtil logging.
            if(_enableGMWrapper.value) {
                AdRegistration.enableTesting(true);
                AdRegistration.enableLogging(true);

                LogUtil.setLogEnable(true);
            }

            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(param.getString("SDK_ID"), UnityPlayer.currentActivity)
                    .setMediationProvider("max")
                    .build();
            // The user id is set on the SDK instance before initialize is called.
            AppLovinSdk.getInstance(UnityPlayer.currentActivity).getSettings().setUserIdentifier(param.getString("UserId"));
            // The callback passes 1 to the proxy, the same number the MAX wrappers write as
            // AdsSourceId, and only then fills CountryCode.
            AppLovinSdk.getInstance(UnityPlayer.currentActivity).initialize(initConfig, ( AppLovinSdkConfiguration config ) -> {
                AdvertisingProxy.getInstance().initCallback(1);

                CountryCode = AppLovinSdk.getInstance( UnityPlayer.currentActivity ).getConfiguration().getCountryCode();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LifeCycle.getInstance().add(this);
    }

    @Override
    public void showTest() {
        // Opens the MAX mediation debugger only in test mode.
        if(_enableGMWrapper != null && _enableGMWrapper.value) {
            AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
        }
    }

    // 激励
    @Override
    public void loadRewardAds() {
        if (_rewardAds != null) {
            _rewardAds.load();
        }
    }

    @Override
    public void showRewardAds(final String placement) {
        if (_rewardAds != null) {
            _rewardAds.show(placement);
        }
    }

    @Override
    public boolean isReadyRewardAd() {
        return _rewardAds != null && _rewardAds.isReady();
    }

    // 插屏
    @Override
    public void loadInterstitialAds() {
        if (_interstitialAds != null) {
            _interstitialAds.load();
        }
    }

    @Override
    public void showInterstitialAds(final String placement) {
        if (_interstitialAds != null) {
            _interstitialAds.show(placement);
        }
    }

    @Override
    public boolean isReadyInterstitial() {
        return _interstitialAds != null && _interstitialAds.isReady();
    }

    // Banner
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

    // 声命周期管理
    @Override
    public void onPause(Activity activity) {
        // Records the pause and cancels the countdown timer if one exists. onResume only clears
        // the flag and starts no timer again.
        _gamePaused = true;
        if (_countDownTimer != null) {
            _countDownTimer.cancel();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (_gamePaused) {
            _gamePaused = false;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the banner is destroyed; the full-screen wrappers are kept.
        if (_banner != null) {
            _banner.destroy();
        }
    }

    @Override
    public void onBackPressed() {

    }
}
