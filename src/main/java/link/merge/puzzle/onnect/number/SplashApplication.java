/*
 * Shows an AdMob app-open ad when the Unity activity starts, gated by the "SplashOpen" preference.
 * onCreate registers this application for activity lifecycle callbacks and, only where Google Play
 * Services is available, creates the AppOpenAdManager and initializes MobileAds. onActivityStarted
 * is the only trigger: the isLoadedAd flag limits it to one load request per process, and the
 * manager shows the ad only if loading finishes within three seconds. The manager's isLoadingAd,
 * isShowingAd and appOpenAd fields carry its state between the load and show callbacks.
 */
package link.merge.puzzle.onnect.number;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayerActivity;

public class SplashApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    /**
     * Set when the first load is requested and never reset, so later starts of the Unity activity
     * do not load again, even after the ad is dismissed.
     */
    private boolean isLoadedAd = false;
    private MyPreferences _preferences;

    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        _preferences = new MyPreferences(this);

        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Returning here leaves appOpenAdManager null, and onActivityStarted checks for that
        // before doing anything else.
        if (result != ConnectionResult.SUCCESS) {
            // Google Play Services 를 쓸 수 있는 환경이 아닌 경우
            return;
        }

        this.appOpenAdManager = new AppOpenAdManager();
        MobileAds.initialize(this, initializationStatus -> { });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        if(!(activity instanceof UnityPlayerActivity)) return;
        // The flag defaults to false, so no ad is requested until something stores SplashOpen as
        // true, for example mUnityPlayerActivity.SetPreferenceValue.
        if(!_preferences.getPreferenceValue("SplashOpen",false)) return;
        if (this.appOpenAdManager == null || this.appOpenAdManager.isShowingAd) {
            return;
        }
        this.currentActivity = activity;
        if(isLoadedAd) return;
        this.isLoadedAd = true;
        this.appOpenAdManager.loadAd(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    private class AppOpenAdManager {

        private static final String LOG_TAG = "AppOpenAdManager";
        private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;

        public AppOpenAdManager() {
        }

        private void loadAd(Context context) {
            // Skips when a load is in flight, an ad is already held, or there is no context, so
            // repeated starts never issue two requests at once.
            if (this.isLoadingAd || isAdAvailable() || context == null) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            this.isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    Log.d(LOG_TAG, "Ad was loaded.");
                    AppOpenAdManager.this.appOpenAd = ad;
                    AppOpenAdManager.this.isLoadingAd = false;

                    // Only show the ad right away if it loaded within 3 seconds
                    if((System.currentTimeMillis() - currentTime) <= 3000L) {
                        // The cast relies on loadAd receiving an Activity, as onActivityStarted
                        // passes. For example, a request made at t=0 that loads at t=2500 ms is
                        // shown, while one that loads at t=3200 ms stays in appOpenAd and is not
                        // shown.
                        AppOpenAdManager.this.showAdIfAvailable(
                                (Activity)context,
                                new OnShowAdCompleteListener() {
                                    @Override
                                    public void onShowAdComplete() {}
                                });
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(LOG_TAG, loadAdError.getMessage());
                    // Clears only the loading flag, so another loadAd call could retry; the
                    // application's isLoadedAd flag stays true.
                    AppOpenAdManager.this.isLoadingAd = false;
                }
            });
        }

        private boolean isAdAvailable() {
            return this.appOpenAd != null;
        }

        public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
            if (this.isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }

            if (!isAdAvailable()) {
                Log.d(LOG_TAG, "The app open ad is not ready yet.");
                onShowAdCompleteListener.onShowAdComplete();
                return;
            }

            // Dismissal and show failure both clear appOpenAd and isShowingAd before notifying the
            // listener, so each loaded ad object serves a single showing.
            this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(LOG_TAG, "Ad dismissed fullscreen content.");
                    AppOpenAdManager.this.appOpenAd = null;
                    AppOpenAdManager.this.isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(LOG_TAG, adError.getMessage());
                    AppOpenAdManager.this.appOpenAd = null;
                    AppOpenAdManager.this.isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(LOG_TAG, "Ad showed fullscreen content.");
                }
            });
            // isShowingAd is set before show(), so a second call made while the ad is on screen
            // returns early.
            this.isShowingAd = true;
            this.appOpenAd.show(activity);
        }
    }

    /**
     * Called after the ad is dismissed or fails to show, or right away when no ad is ready.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }
}
