/*
 * Requests header bids from the Amazon APS SDK and hands each winning bid to IronSource as network
 * data. IronSource can then use the bid in its own banner, interstitial and rewarded loads. The
 * class is a lazily created singleton, and initialize must run before any load. Initialize
 * registers the app with APS and copies the slot UUIDs into the fields the requests read. Each ad
 * type has a loading flag that limits it to one outstanding request. The flag is cleared in both
 * result callbacks before the optional CallBack runs.
 */
package com.weldanix.sdk.ads.ironsource;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.amazon.device.ads.SDKUtilities;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsAdapter
{
    /**
     * Public and set lazily by getInstance without locking. Callers should use getInstance rather
     * than reading this field directly.
     */
    public static ApsAdapter I;
    private static final String App_ID = "YOUR_APS_APP_ID";

    private static final String YOUR_INTERSTITIAL_VIDEO_UUID = "YOUR_INTERSTITIAL_VIDEO_UUID";
    private static final String YOUR_REWARDED_VIDEO_UUID = "YOUR_REWARDED_VIDEO_UUID";
    private static final String BannerSlotId = "YOUR_BANNER_SLOT_UUID";

    /**
     * The banner bid request uses the standard 320x50 size. Interstitial and video requests use
     * 320x480 video sizes instead.
     */
    private final int BANNER_SLOT_WIDTH = 320;
    private final int BANNER_SLOT_HEIGHT = 50;

    /**
     * These stay null until initialize runs. A load before that would send a request with a null
     * slot UUID.
     */
    private String _bannerSlotUUID;
    private String _interstitialSlotUUID;
    private String _videoSlotUUID;

    /**
     * Prefix for logcat and for the text sent to Unity by log.
     */
    private static final String TAG = "ApsAdapter";

    private boolean _bannerLoading = false;
    private boolean _interstitialLoading = false;
    private boolean _videoLoading = false;

    public static ApsAdapter getInstance() {
        if (I == null)
            I = new ApsAdapter();
        return I;
    }

    /**
     * Writes to logcat and also forwards the message to Unity's OnLog method. For example,
     * log("x") sends "ApsAdapter x".
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
        UnityPlayer.UnitySendMessage("AdvertisingProxy", "OnLog", TAG + " " + msg);
    }

    public void initialize() {
        _interstitialSlotUUID = YOUR_INTERSTITIAL_VIDEO_UUID;
        _videoSlotUUID = YOUR_REWARDED_VIDEO_UUID;
        _bannerSlotUUID = BannerSlotId;
        // Registers with APS using the app ID and the current Unity activity. It runs again on
        // every initialize call.
        AdRegistration.getInstance(App_ID,UnityPlayer.currentActivity);
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        // Tells APS that its bids are mediated by IronSource.
        AdRegistration.setAdNetworkInfo(
                new DTBAdNetworkInfo(DTBAdNetwork.IRON_SOURCE));
        AdRegistration.setMRAIDSupportedVersions(new String[] { "1.0", "2.0", "3.0" });

        // Clears the in-flight flags, so a load started before re-initialisation no longer blocks
        // new requests.
        _bannerLoading = false;
        _interstitialLoading = false;
        _videoLoading = false;
    }

    /**
     * Receives the result of one bid request. Callers that only want to prefetch a bid pass null.
     */
    public interface CallBack {
        void onSuccess();
        void onFailure();
    }

    /**
     * While a banner request is in flight, further calls return at once and their callBack is
     * never invoked.
     */
    public void loadBanner(CallBack callBack) {
        if (_bannerLoading)
            return;

        _bannerLoading = true;

        DTBAdRequest adLoader = new DTBAdRequest();
        // The slot size must match a banner slot configured for this UUID.
        adLoader.setSizes(new DTBAdSize(BANNER_SLOT_WIDTH,BANNER_SLOT_HEIGHT,_bannerSlotUUID));

        DTBAdCallback dtbAdCallback = new DTBAdCallback(){
            @Override
            public void onFailure(AdError adError) {
                _bannerLoading = false;
                if (callBack != null)
                    callBack.onFailure();
                log("aps loadBanner onFailure: " + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                _bannerLoading = false;
                try
                {
                    JSONObject bannerAd = new JSONObject();
                    // The bid info and encoded price point are what IronSource needs to run the
                    // APS bid in its auction.
                    bannerAd.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                    bannerAd.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                    bannerAd.put("uuid", _bannerSlotUUID);
                    // The banner entry also carries the size of the first returned ad. The
                    // interstitial and video entries have no size.
                    bannerAd.put("width",dtbAdResponse.getDTBAds().get(0).getWidth());
                    bannerAd.put("height",dtbAdResponse.getDTBAds().get(0).getHeight());
                    JSONObject video = new JSONObject();
                    // Wrapped under the ad unit name, so IronSource knows which unit this APS bid
                    // belongs to.
                    video.put(IronSource.AD_UNIT.BANNER.toString(), bannerAd);
                    IronSource.setNetworkData("APS", video);
                    if (callBack != null)
                        callBack.onSuccess();
                    log("aps loadBanner success ");
                }
                catch(JSONException e){
                    if (callBack != null)
                        callBack.onFailure();
                }
            }
        };

        // Results arrive asynchronously through dtbAdCallback. This method returns right after
        // sending the request.
        adLoader.loadAd(dtbAdCallback);
    }

    /**
     * Works like loadBanner but uses its own flag, so banner, interstitial and video requests can
     * run at the same time.
     */
    public void loadInterstitial(CallBack callBack) {
        if (_interstitialLoading)
            return;

        _interstitialLoading = true;

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, _interstitialSlotUUID));

        DTBAdCallback dtbAdCallback = new DTBAdCallback(){
            @Override
            public void onFailure(AdError adError) {
                _interstitialLoading = false;
                if (callBack != null)
                    callBack.onFailure();
                log("aps loadInterstitial onFailure: " + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                _interstitialLoading = false;
                try
                {
                    JSONObject interstitial = new JSONObject();
                    interstitial.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                    interstitial.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                    interstitial.put("uuid", _interstitialSlotUUID);
                    JSONObject video = new JSONObject();
                    video.put(IronSource.AD_UNIT.INTERSTITIAL.toString(), interstitial);
                    IronSource.setNetworkData("APS", video);
                    if (callBack != null)
                        callBack.onSuccess();
                    log("aps loadInterstitial success");
                }
                catch(JSONException e){
                    if (callBack != null)
                        callBack.onFailure();
                }
            }
        };

        adLoader.loadAd(dtbAdCallback);
    }

    /**
     * Fetches the rewarded-video bid and stores it under the REWARDED_VIDEO ad unit.
     */
    public void loadVideo(CallBack callBack) {
        if (_videoLoading)
            return;

        _videoLoading = true;

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, _videoSlotUUID));

        DTBAdCallback dtbAdCallback = new DTBAdCallback(){
            @Override
            public void onFailure(AdError adError) {
                _videoLoading = false;
                if (callBack != null)
                    callBack.onFailure();
                log("aps loadVideo onFailure: " + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                _videoLoading = false;
                try
                {
                    JSONObject rewardVideo = new JSONObject();
                    rewardVideo.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                    rewardVideo.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                    rewardVideo.put("uuid", _videoSlotUUID);
                    JSONObject video = new JSONObject();
                    video.put(IronSource.AD_UNIT.REWARDED_VIDEO.toString(), rewardVideo);
                    IronSource.setNetworkData("APS", video);
                    if (callBack != null)
                        callBack.onSuccess();
                    log("aps loadVideo success ");
                }
                catch(JSONException e){
                    if (callBack != null)
                        callBack.onFailure();
                }
            }
        };

        adLoader.loadAd(dtbAdCallback);
    }
}
