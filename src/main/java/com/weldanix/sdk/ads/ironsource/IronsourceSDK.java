/*
 * Implements the advertising interface on ironSource. initialize parses the key JSON, sets
 * metadata, starts ApsAdapter and builds the rewarded wrapper. It then starts ironSource, and in
 * the init-completion callback builds the interstitial and banner wrappers and starts all three
 * loads. The show and readiness methods forward to whichever wrapper exists and do nothing or
 * return false while it is null. The instance also registers with LifeCycle so activity pause and
 * resume reach ironSource and destroy releases the banner, and it provides the static
 * BuildAdInfoJson used by the wrappers' impression reports.
 */
package com.weldanix.sdk.ads.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.ads.common.IAdvertising;
import com.weldanix.sdk.framework.ILifeCycle;
import com.weldanix.sdk.framework.LifeCycle;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class IronsourceSDK extends ILifeCycle implements IAdvertising {
    private IronsourceManualRewardAds _rewardAds;
    private IronsourceInterstitial _interstitialAds;
    private IronsourceBanner _banner;
    private Timer _repeatTimer;
    private static final String TAG = "IronsourceSDK";
    @Override
    public void initialize(String keys, AdsCallback callbackReward, AdsCallback callbackInterstitial, AdsCallback callbackBanner) {
        try {
            // Runs before the key JSON is parsed, so the metadata is set even when parsing later
            // fails.
            doGDPR();

            JSONObject keysJSON = new JSONObject(keys);
            // A missing "AppID" or malformed keys throws JSONException; the catch prints it and
            // skips everything after, including LifeCycle registration, so no ad unit is created.
            String appKey = keysJSON.getString("AppID");

            ApsAdapter.getInstance().initialize();

            // Built before init while the other two units wait for the init callback; until that
            // callback runs, interstitial and banner calls are no-ops and isReadyInterstitial
            // returns false.
            this._rewardAds = new IronsourceManualRewardAds(callbackReward).useAPS(true);

            // Init requests banner, interstitial and rewarded units; the loads are started only
            // once it reports completion.
            IronSource.init(UnityPlayer.currentActivity, appKey, () -> {
                this._interstitialAds = new IronsourceInterstitial(callbackInterstitial).useAPS(true);
                this._banner = new IronsourceBanner(callbackBanner).useAPS(true);
                if (this._rewardAds != null) {
                    this._rewardAds.load();
                }
                if (this._interstitialAds != null) {
                    this._interstitialAds.load();
                }
                if (this._banner != null) {
                    this._banner.load();
                }
            }, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

            // Registers for activity callbacks only after a successful parse and the init request,
            // so the lifecycle methods below never run for an instance whose initialize threw.
            LifeCycle.getInstance().add(this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes impression data for AdsCallback.onImpression; with a null adInfo the map stays
     * empty and the result is "{}". CurrencyCode is always "USD", and the placement is passed
     * through as given.
     */
    public static String BuildAdInfoJson(AdInfo adInfo, String placement) {
        Map<String, Object> map = new HashMap<>();
        if (adInfo != null) {
            map.put("AdsType", adInfo.getAdUnit());
            map.put("Mediation", adInfo.getAdNetwork());
            map.put("AdUnit", adInfo.getInstanceName());
            map.put("Value", adInfo.getRevenue());
            map.put("Precision", adInfo.getPrecision());
            map.put("Placement", placement);
            map.put("CurrencyCode", "USD");
            map.put("Country", adInfo.getCountry());
            map.put("LifetimeRevenue", adInfo.getLifetimeRevenue());
            ApsAdapter.log("AdsType: " + adInfo.getAdUnit() + " Mediation: " + adInfo.getAdNetwork() + " Value: " + adInfo.getRevenue());
        }
        return new JSONObject(map).toString();
    }

    @Override
    public void showRewardAds(String placement) {
        if (this._rewardAds != null) {
            this._rewardAds.show(placement);
        }
    }

    @Override
    public boolean isReadyRewardAd() {
        if (this._rewardAds != null) {
            return this._rewardAds.isReady();
        }
        return false;
    }
    @Override
    public void showInterstitialAds(String placement) {
        if (this._interstitialAds != null) {
            this._interstitialAds.show(placement);
        }
    }
    @Override
    public boolean isReadyInterstitial() {
        if (this._interstitialAds != null) {
            return this._interstitialAds.isReady();
        }
        return false;
    }

    @Override
    public void showBanner() {
        if (this._banner != null) {
            this._banner.show();
        }
    }
    @Override
    public void hideBanner() {
        if (this._banner != null) {
            this._banner.hide();
        }
    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (this._banner != null) {
            this._banner.destroy();
        }
    }

    @Override
    public void onBackPressed() {

    }

    private void doGDPR() {
        // Moloco COPPA
        IronSource.setMetaData("Moloco_COPPA", "false");
    }
}
