/*
 * Drives the IronSource interstitial, optionally putting an APS bid in place before each load. It
 * registers itself as the single global IronSource interstitial listener. The placement passed to
 * show is kept until the ad closes or fails to show, and it is reported with the impression and
 * close events. Each close, show failure or load failure leads to another load, with exponential
 * backoff after failures.
 */
package com.weldanix.sdk.ads.ironsource;

import android.os.Handler;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class IronsourceInterstitial implements LevelPlayInterstitialListener
{
    private AdsCallback _adsCallback;
    private String _placement;
    private boolean _isLoading;
    private boolean _useAPS;
    private int _retryAttempt;

    IronsourceInterstitial(AdsCallback callback) {
        this._adsCallback = callback;
        this._placement = "";
        this._isLoading = false;
        this._useAPS = false;
        _retryAttempt = 0;
        // Replaces any interstitial listener set earlier, so only the most recent instance
        // receives events.
        IronSource.setLevelPlayInterstitialListener(this);
    }

    public IronsourceInterstitial useAPS(boolean isAPS) {
        _useAPS = isAPS;
        return this;
    }

    /**
     * With APS on, the IronSource load runs after the bid request finishes, whatever its outcome.
     */
    public void load() {
        if (_useAPS) {
            ApsAdapter.getInstance().loadInterstitial(new ApsAdapter.CallBack() {
                @Override
                public void onSuccess() {
                    loadIronsource();
                }

                @Override
                public void onFailure() {
                    loadIronsource();
                }
            });
        } else {
            loadIronsource();
        }
    }

    public void loadIronsource() {
        // Prevents duplicate loads while one is pending or an ad is already available.
        if (_isLoading) return;
        if (isReady()) return;
        _isLoading = true;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            IronSource.loadInterstitial();
        });
    }

    /**
     * If no ad is ready, this only starts a load: nothing is shown and no callback fires for this
     * call.
     */
    public void show(String placement) {
        if (!isReady()) {
            load();
        } else {
            _placement = placement;
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                IronSource.showInterstitial(placement);
            });
        }
    }

    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        _isLoading = false;
        _retryAttempt = 0;
        ApsAdapter.log("loadInterstitial onAdReady: " + adInfo.getAdNetwork());
    }

    @Override
    public void onAdLoadFailed(IronSourceError ironSourceError) {
        _isLoading = false;

        _retryAttempt++;

        // The delay is 2^min(6, attempts) seconds: 2s after the first failure, up to a 64s cap.
        long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _retryAttempt)));

        new Handler().postDelayed(() -> {
            load();
        }, retryDelay);
        ApsAdapter.log("loadInterstitial onAdLoadFailed: " + ironSourceError.toString());
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        if (_adsCallback != null) {
            _adsCallback.onAdShow();
            // The placement saved in show labels the impression.
            _adsCallback.onImpression(IronsourceSDK.BuildAdInfoJson(adInfo, _placement != null ? _placement : "DefaultInterstitial"));
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        Map<String, String> map = new HashMap<String, String>();
        // Sent as JSON, for example {"Placement":"p","Status":"succ","Mediation":"Ironsource"}.
        map.put("Placement", _placement);
        map.put("Status", "succ");
        map.put("Mediation", "Ironsource");

        // Cleared after use, so a later event without a show call reports an empty placement.
        _placement = "";

        if (_adsCallback != null)
            _adsCallback.onAdClose(new JSONObject(map).toString());

        load();
    }

    /**
     * Sends the caller the same onAdClose payload as a normal close, then reloads.
     */
    @Override
    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Placement", _placement);
        map.put("Status", "succ");
        map.put("Mediation", "Ironsource");

        _placement = "";

        if (_adsCallback != null)
            _adsCallback.onAdClose(new JSONObject(map).toString());

        load();
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {

    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {

    }
}
