/*
 * Wraps ironSource's manual-load rewarded video for the Unity player. The constructor registers
 * this instance as the rewarded listener. load() optionally asks ApsAdapter for a video first and
 * then always issues the ironSource load, and show() plays the ad on the UI thread. The SDK
 * callbacks below keep the shared state: _isLoading blocks duplicate requests, _retryAttempt sets
 * the backoff for reloads after failures, _isReward records whether the reward callback arrived,
 * and _placement carries the shown placement into the open and close reports sent to the
 * AdsCallback. Each close or show failure starts the next load.
 */
package com.weldanix.sdk.ads.ironsource;

import android.os.Handler;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class IronsourceManualRewardAds implements LevelPlayRewardedVideoManualListener {
    private AdsCallback _adsCallback;
    /**
     * Set only by onAdRewarded, read when the ad closes or fails to show, and cleared on open and
     * after each report so one ad's reward cannot appear in the next ad's report.
     */
    private boolean _isReward = false;
    private String _placement;
    private boolean _useAPS;
    private boolean _isLoading;
    private int _retryAttempt;
    IronsourceManualRewardAds(AdsCallback adsCallback) {
        this._adsCallback = adsCallback;
        this._placement = "";
        this._useAPS = false;
        this._isLoading = false;
        this._retryAttempt = 0;
        // Callbacks reach this object only from here on, so the instance must exist before any
        // load is requested.
        IronSource.setLevelPlayRewardedVideoManualListener(this);
    }

    /**
     * Returns this so the flag can be chained onto construction; it must be set before load() for
     * the APS step to run.
     */
    public IronsourceManualRewardAds useAPS(boolean on) {
        this._useAPS = on;
        return this;
    }

    public void load() {
        if (this._useAPS) {
            // Both APS outcomes continue with the ironSource load, so the rewarded request goes
            // out whether or not the APS request succeeds.
            ApsAdapter.getInstance().loadVideo(new ApsAdapter.CallBack() {
                @Override
                public void onFailure() {
                    loadIronsource();
                }

                @Override
                public void onSuccess() {
                    loadIronsource();
                }
            });
        }
        else {
            loadIronsource();
        }
    }

    public void loadIronsource() {
        // The guards skip the request while one is in flight or a video is already available;
        // _isLoading is cleared only by onAdReady or onAdLoadFailed.
        if (this._isLoading) return;
        if (isReady()) return;
        // The flag is raised before the load is posted, so a second call made before the posted
        // load runs is still rejected.
        this._isLoading = true;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            IronSource.loadRewardedVideo();
        });
    }

    public void show(String placement) {
        // Kept for onAdOpened and the close report; show(null) stores null, which onAdOpened
        // replaces with "DefaultVideo".
        this._placement = placement;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            IronSource.showRewardedVideo(placement);
        });
    }

    public boolean isReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        this._isLoading = false;
        // A successful load resets the backoff, so the next failure waits 2 s again.
        this._retryAttempt = 0;
        ApsAdapter.log("loadVideo onAdReady: " + adInfo.getAdNetwork());
    }

    @Override
    public void onAdLoadFailed(IronSourceError error) {
        this._isLoading = false;
        this._retryAttempt++;
        // Exponential backoff capped at six doublings: attempt 1 waits 2^1 = 2 s, attempt 3 waits
        // 8 s, and attempt 6 and every later one wait 2^6 = 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, this._retryAttempt)));
        // A Handler built without a Looper uses the looper of the thread delivering this callback,
        // so the retry runs there and goes through load(), repeating the APS step when it is
        // enabled.
        new Handler().postDelayed(() -> {
            load();
        }, delayMillis);
        ApsAdapter.log("loadVideo onAdLoadFailed: " + error.toString());
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        // Clearing here means only an onAdRewarded call during this ad can make the close report
        // "succ".
        this._isReward = false;
        if (this._adsCallback != null) {
            _adsCallback.onAdShow();
            String placement = this._placement;
            if (this._placement == null) { placement = "DefaultVideo"; }
            _adsCallback.onImpression(IronsourceSDK.BuildAdInfoJson(adInfo, placement));
        }
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("Placement", this._placement);
        // Example: open, then onAdRewarded, then close gives Status "succ"; closing before the
        // reward callback gives "fail".
        map.put("Status", this._isReward ? "succ" : "fail");
        map.put("Mediation", "Ironsource");
        // Reset after the map is built, so the report keeps this ad's values while the next ad
        // starts unrewarded with an empty placement.
        this._isReward = false;
        this._placement = "";
        if (this._adsCallback != null) {
            _adsCallback.onAdClose(new JSONObject(map).toString());
        }
        // Reloads immediately; loadIronsource returns early if a video is still available.
        load();
    }

    @Override
    public void onAdShowFailed(IronSourceError error,  AdInfo adInfo) {
        Map<String, String> map = new HashMap<>();
        // A failed show is reported through the same onAdClose payload as a normal close, so the
        // Unity side handles both in one path.
        map.put("Placement", this._placement);
        map.put("Status", this._isReward ? "succ" : "fail");
        map.put("Mediation", "Ironsource");
        this._isReward = false;
        this._placement = "";
        if (this._adsCallback != null) {
            _adsCallback.onAdClose(new JSONObject(map).toString());
        }
        load();
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        // Only marks the reward; the payout decision is left to the receiver of the close report.
        this._isReward = true;
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
    }
}
