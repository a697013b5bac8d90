/*
 * Shows an IronSource smart banner at the bottom of the activity's content FrameLayout. It can
 * optionally fetch an APS bid before each load. show and hide toggle _visible: show triggers load,
 * and hide destroys the banner view, so the next show creates and loads a fresh one. The view work
 * is posted to the UI thread. The class listens for IronSource banner events: a load resets the
 * retry count and prefetches the next APS bid, and a failure destroys the view and retries with
 * exponential backoff.
 */
package com.weldanix.sdk.ads.ironsource;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

class IronsourceBanner implements LevelPlayBannerListener
{
    /**
     * Applied to the view whenever it is created or loaded, so a load that finishes after hide
     * leaves it hidden.
     */
    private boolean _visible;
    private boolean _useAPS;
    private FrameLayout _rootLayout;
    private IronSourceBannerLayout _adView;
    private int _retryAttempt;
    private AdsCallback _adsCallback;

    IronsourceBanner(AdsCallback adsCallback)
    {
        this._adsCallback = adsCallback;

        // If the content view is not a FrameLayout, _rootLayout stays null and load does nothing.
        final View view = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        if (view instanceof FrameLayout)
            _rootLayout = (FrameLayout) view;
        _visible = false;
        _adView = null;
        _useAPS = false;
        _retryAttempt = 0;
    }

    public IronsourceBanner useAPS(boolean isAPS) {
        _useAPS = isAPS;
        return this;
    }

    public void load() {
        if (_rootLayout == null) return;
        // The IronSource load waits for the APS bid but runs whether the bid succeeds or fails.
        if (_useAPS) {
            ApsAdapter.getInstance().loadBanner(new ApsAdapter.CallBack() {
                @Override
                public void onSuccess() {
                    UnityPlayer.currentActivity.runOnUiThread(loadOnUiThread);
                }

                @Override
                public void onFailure() {
                    UnityPlayer.currentActivity.runOnUiThread(loadOnUiThread);
                }
            });
        } else {
            UnityPlayer.currentActivity.runOnUiThread(loadOnUiThread);
        }
    }

    /**
     * Creates and loads the banner only when no view exists. Otherwise it just reapplies
     * visibility.
     */
    private Runnable loadOnUiThread = () -> {
        try
        {
            if (_adView == null) {
                _adView = IronSource.createBanner(UnityPlayer.currentActivity, ISBannerSize.SMART);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        dip2px(55),
                        Gravity.BOTTOM
                );
                _adView.setLayoutParams(params);
                _adView.setLevelPlayBannerListener(this);
                // The banner is inserted at child index 1 of the root. An exception from any step
                // clears _adView, so the next load retries from scratch.
                _rootLayout.addView(_adView, 1, params);
                IronSource.loadBanner(_adView);
            }
            _adView.setVisibility(_visible ? View.VISIBLE : View.GONE);
        }catch (Exception e) {
            _adView = null;
        }
    };

    /**
     * Rounds to the nearest pixel. For example, 55dp at density 2.0 gives 110.5, which truncates
     * to 110.
     */
    public int dip2px(float dpValue) {
        final float scale = UnityPlayer.currentActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void show() {
        if (_visible) return;
        _visible = true;
        load();
    }

    public void hide() {
        if (!_visible) return;
        _visible = false;
        destroy();
    }

    /**
     * Removing the listener before destroying stops events from reaching this object for a banner
     * it no longer holds.
     */
    public void destroy() {
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (_rootLayout != null && _adView != null) {
                _adView.removeBannerListener();
                _rootLayout.removeView(_adView);
                IronSource.destroyBanner(_adView);
                _adView = null;
            }
        });
    }

    @Override
    public void onAdLoaded(AdInfo adInfo) {
        _retryAttempt = 0;
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            if (_adView != null)
            _adView.setVisibility(_visible ? View.VISIBLE : View.GONE);
        });
        // Prefetches the next APS banner bid without a callback.
        if (_useAPS)
            ApsAdapter.getInstance().loadBanner(null);

        if (_adsCallback != null) {
            _adsCallback.onAdLoaded("ironsource");
            _adsCallback.onImpression(IronsourceSDK.BuildAdInfoJson(adInfo, "DefaultBanner"));
        }
        ApsAdapter.log("loadBanner onAdLoaded: " + adInfo.getAdNetwork());
    }

    @Override
    public void onAdLoadFailed(IronSourceError e) {
        _retryAttempt++;
        destroy();
        // The delay doubles per failure and stops growing at the sixth: 2s after the first
        // failure, 4s after the second, and 64s from the sixth onward.
        long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _retryAttempt)));

        // The Handler binds to the looper of the thread running this callback.
        new Handler().postDelayed(() -> {
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                IronsourceBanner.this.load();
            });
        }, retryDelay);
        ApsAdapter.log("loadBanner onAdLoadFailed: " + e.toString());
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {

    }

    @Override
    public void onAdLeftApplication(AdInfo adInfo) {

    }

    @Override
    public void onAdScreenDismissed(AdInfo adInfo) {

    }

    @Override
    public void onAdScreenPresented(AdInfo adInfo) {

    }
}
