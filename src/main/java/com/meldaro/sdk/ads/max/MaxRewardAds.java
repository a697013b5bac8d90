/*
 * Wraps one MAX rewarded unit with the same load flow as the interstitial wrapper: an Amazon video
 * bid on the first load only, direct MAX loads after that, a loading flag against overlapping
 * loads, and exponential-backoff retries on failure. On top of that it tracks whether a reward was
 * earned: onUserRewarded sets _isReward, display and display failure clear it, and
 * invokeShowCallback turns it into a "succ" or "fail" Status in the close report. Revenue is
 * reported as Rewarded through LogAdRevenue and onImpression.
 */
package com.meldaro.sdk.ads.max;

import android.os.Handler;
import android.util.Log;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.meldaro.sdk.ads.common.AdsCallback;
import com.meldaro.sdk.ads.common.LogAdRevenue;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MaxRewardAds implements MaxRewardedAdListener, MaxAdRevenueListener {

    private String TAG = "Max RewardedVideo";
    private boolean isFirstLoad = true;
    private String _adUnitId;
    private String _amazonId;
    private MaxRewardedAd _rewardAds;
    private boolean _isLoading;
    /**
     * True only after onUserRewarded for the current showing; cleared at display, at display
     * failure and after every close report.
     */
    private boolean _isReward;
    private AdsCallback _adsCallback;
    private String _placement;
    private int retryAttempt;
    private String _mediation;

    MaxRewardAds(String adUnitId, String amazonId, AdsCallback callback) {
        _adUnitId = adUnitId;
        _isReward = false;
        _isLoading = false;
        _adsCallback = callback;
        _placement = "";
        _mediation = "reward-null";
        _amazonId = amazonId;
        // The listeners are attached once here and stay for the object's lifetime.
        _rewardAds = MaxRewardedAd.getInstance(adUnitId, UnityPlayer.currentActivity);
        _rewardAds.setListener(this);
        _rewardAds.setRevenueListener(this);
    }

    public void load() {
        try {
            // Returns at once while a load is in flight; the flag clears in onAdLoaded,
            // onAdLoadFailed or the catch below.
            if (_isLoading) {
                return;
            }

            _mediation = "reward-null";
            _isLoading = true;

            if (isFirstLoad) {
                isFirstLoad = false;

                final DTBAdRequest adLoader = new DTBAdRequest(UnityPlayer.currentActivity,
                        new DTBAdNetworkInfo(ApsAdNetwork.MAX));
                // Requests a 320x480 Amazon video slot; both outcomes still call loadAd, so the ad
                // loads with or without the bid.
                adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, _amazonId));
                adLoader.loadAd(new DTBAdCallback() {

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        //Pass this on to Max as a local extra parameter
                        _rewardAds.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        _rewardAds.loadAd();
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        //Pass this on to Max as a local extra parameter
                        _rewardAds.setLocalExtraParameter("amazon_ad_error", adError);
                        _rewardAds.loadAd();
                    }
                });
            } else {
                _rewardAds.loadAd();
            }
        } catch (Exception e) {
            _isLoading = false;
        }
    }

    /**
     * Runs on the UI thread. When nothing is ready it sends a close report at once, normally with
     * Status "fail" because _isReward is cleared after every report, and then starts a reload.
     */
    public void show(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(() -> {

            if (!isReady()) {
                invokeShowCallback();
                load();
            } else {
                // Stored only when an ad is about to be shown, so a not-ready show reports an
                // empty placement.
                _placement = placement;

                try {
                    _rewardAds.showAd();
                } catch (Exception e) {
                    invokeShowCallback();
                    load();
                }
            }
        });
    }

    public boolean isReady() {
        return _rewardAds.isReady();
    }

    /**
     * Example: with placement "shop", a user who earns the reward gets
     * {"Placement":"shop","Status":"succ","Mediation":<network>} when the ad is hidden; closing
     * before the reward leaves Status "fail". All three fields are then reset.
     */
    private void invokeShowCallback() {
        Map<String, String> tmp = new HashMap<String, String>();
        tmp.put("Placement", _placement);
        tmp.put("Status", _isReward ? "succ" : "fail");
        tmp.put("Mediation", _mediation);
        _isReward = false;
        _mediation = "reward-null";
        _placement = "";

        JSONObject params = new JSONObject(tmp);
        _adsCallback.onAdClose(params.toString());
    }

    // MaxRewardedAdListener
    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        Log.d(TAG, "onUserRewarded: ");
        // Counts only if it arrives before onAdHidden sends the close report, because that report
        // clears the flag.
        _isReward = true;
    }

    // MaxAdListener
    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded: ");
        _isLoading = false;
        // Network name captured here and used by the later revenue and close reports.
        _mediation = maxAd.getNetworkName();
        _adsCallback.onAdLoaded(getCreativeId(maxAd));

        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed: ");
        _isLoading = false;

        retryAttempt++;
        // Backoff of 2^min(6, n) seconds, e.g. 2, 4, 8 and then at most 64 s. The retry calls
        // loadAd directly, skipping the _isLoading guard and the Amazon step.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _rewardAds.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed: ");
        // Clearing the flag here means a reward can only come from this showing, not a stale
        // earlier one.
        _isReward = false;
        _adsCallback.onAdShow();
    }

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        Log.d(TAG, "onAdHidden: ");
        // Reports the close with the reward status, then preloads the next ad.
        invokeShowCallback();
        load();
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
        Log.d(TAG, "onAdClicked: ");
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed: ");
        // Clears the reward, reports the close ("fail") and reloads.
        _isReward = false;
        invokeShowCallback();
        load();
    }

    // MaxAdRevenueListener
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.d(TAG, "onAdRevenuePaid: ");
        try {
            Map<String, Object> tmp = new HashMap<String, Object>();

            // Same keys as the interstitial map with AdsType "Rewarded"; LifetimeRevenue is fixed
            // at 0 and Country comes from AppLovinMaxSDK.CountryCode. Exceptions are swallowed.
            tmp.put("AdsSourceId", 1);
            tmp.put("AdsType", "Rewarded");
            tmp.put("Mediation", _mediation);
            tmp.put("AdUnit", getCreativeId(ad));
            tmp.put("Value", ad.getRevenue());
            tmp.put("Precision", ad.getRevenuePrecision());
            tmp.put("Placement", _placement);
            tmp.put("CurrencyCode", "USD");
            tmp.put("Country", AppLovinMaxSDK.CountryCode);
            tmp.put("LifetimeRevenue", 0);

            LogAdRevenue.getInstance().log(tmp);

            JSONObject params = new JSONObject(tmp);

            _adsCallback.onImpression(params.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Returns "undefined" for a null creative id, so the load and revenue reports always carry a
     * string.
     */
    private String getCreativeId(MaxAd maxAd) {
        String creativeId = maxAd.getCreativeId();
        if (creativeId != null) {
            return creativeId;
        }
        return "undefined";
    }
}
