/*
 * Wraps one MAX interstitial unit. The first load asks Amazon for a video bid and passes the
 * response or the error to MAX as a local extra before loading; later loads go straight to MAX.
 * _isLoading stops loads from overlapping, and failed loads retry with exponential backoff. Every
 * close, and every show that cannot display, sends onAdClose with a JSON summary and then starts
 * the next load. Revenue goes to LogAdRevenue and onImpression, carrying the network name captured
 * at load and the placement captured at show.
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
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.meldaro.sdk.ads.common.AdsCallback;
import com.meldaro.sdk.ads.common.LogAdRevenue;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class MaxInterstitial implements MaxAdListener, MaxAdRevenueListener {

    private String TAG = "Max Interstitial";
    /**
     * Only the very first load asks Amazon for a bid; the flag is cleared before the request is
     * sent, so a repeated call never repeats the bid.
     */
    private boolean isFirstLoad = true;
    private String _adUnitId;
    private String _amazonId;
    private MaxInterstitialAd _interstitialAds;
    private String _placement;
    private String _mediation;
    /**
     * Count of consecutive failed loads; reset by onAdLoaded and used as the backoff exponent,
     * capped at 6.
     */
    private int retryAttempt;
    /**
     * True from the moment load starts until onAdLoaded, onAdLoadFailed or an exception in load
     * clears it.
     */
    private boolean _isLoading;
    private AdsCallback _adsCallback;

    MaxInterstitial(String adUnitId, String amazonId, AdsCallback callback) {
        _adUnitId = adUnitId;
        _adsCallback = callback;
        _placement = "";
        // Marks that no network has loaded an ad yet; onAdLoaded replaces it and
        // invokeShowCallback resets it after each report.
        _mediation = "interstitial-null";
        _isLoading = false;
        _amazonId = amazonId;
        _interstitialAds = new MaxInterstitialAd(_adUnitId, UnityPlayer.currentActivity);

        // Fixed local extras set once on the ad object, so they go with every load it makes.
        _interstitialAds.setLocalExtraParameter("bigoads_age", 20);
        _interstitialAds.setLocalExtraParameter("bigoads_gender", 1);
        _interstitialAds.setListener(this);
        _interstitialAds.setRevenueListener(this);
    }

    public void load() {
        try {
            // A load already in flight makes this call a no-op.
            if (_isLoading) {
                return;
            }

            _mediation = "interstitial-null";
            _isLoading = true;

            if (isFirstLoad) {
                isFirstLoad = false;
                // Requests a 320x480 Amazon video slot under _amazonId. Success and failure both
                // end in loadAd, so a failed bid only means MAX loads without the Amazon response.
                final DTBAdRequest adLoader = new DTBAdRequest(UnityPlayer.currentActivity,
                        new DTBAdNetworkInfo(ApsAdNetwork.MAX));
                adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, _amazonId));
                adLoader.loadAd(new DTBAdCallback() {

                    @Override
                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        //Pass this on to Max as a local extra parameter
                        _interstitialAds.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        _interstitialAds.loadAd();
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        //Pass this on to Max as a local extra parameter
                        _interstitialAds.setLocalExtraParameter("amazon_ad_error", adError);
                        _interstitialAds.loadAd();
                    }
                });
            }
            else {
                _interstitialAds.loadAd();
            }
        } catch (Exception e) {
            // Clears the flag so that a later load can start again after an exception.
            _isLoading = false;
        }
    }


    /**
     * Runs on the UI thread. If nothing is ready, a close report goes out at once and a reload
     * starts; e.g. show("level_end") with no ad loaded reports
     * {"Placement":"","Status":"succ","Mediation":"interstitial-null"}, because the placement is
     * stored only when an ad is actually shown.
     */
    public void show(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (!isReady()) {
                invokeShowCallback();
                load();
            } else {
                // Stored before showAd so the revenue and close reports for this showing carry it.
                _placement = placement;

                try {
                    _interstitialAds.showAd();
                } catch (Exception e) {
                    invokeShowCallback();
                    load();
                }
            }
        });
    }

    public boolean isReady() {
        return _interstitialAds.isReady();
    }

    /**
     * Status is always "succ" for interstitials. The mediation and placement are reset after being
     * copied, so the next showing starts from the defaults.
     */
    private void invokeShowCallback() {
        Map<String, String> tmp = new HashMap<String, String>();
        tmp.put("Placement", _placement);
        tmp.put("Status", "succ");
        tmp.put("Mediation", _mediation);
        _mediation = "interstitial-null";
        _placement = "";

        JSONObject params = new JSONObject(tmp);
        _adsCallback.onAdClose(params.toString());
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
        // The delay is 2^min(6, n) seconds: 2 s after the first failure, 4 s after the second, and
        // 64 s from the sixth on. The retry calls loadAd directly, so _isLoading stays false
        // meanwhile and the Amazon step is not repeated.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _interstitialAds.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed: ");

        _adsCallback.onAdShow();
    }

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        Log.d(TAG, "onAdHidden: ");
        // Reports the close, then preloads the next ad.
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
        // Reports the close as onAdHidden does, then preloads the next ad.
        invokeShowCallback();
        load();
    }

    // MaxAdRevenueListener
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.d(TAG, "onAdRevenuePaid: ");
        try {
            Map<String, Object> tmp = new HashMap<String, Object>();

            // Same keys as the ironSource revenue map, with 1 as AdsSourceId, LifetimeRevenue
            // fixed at 0 and Country from AppLovinMaxSDK.CountryCode. Any exception while building
            // or reporting the map is swallowed.
            tmp.put("AdsSourceId", 1);
            tmp.put("AdsType", "Interstitial");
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
     * A null creative id becomes "undefined", so the load and revenue reports always carry a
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
