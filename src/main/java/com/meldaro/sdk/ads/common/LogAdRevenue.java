/*
 * Records each ad impression's revenue with three analytics services and echoes progress to
 * Unity's NativeLog. log parses the raw map into AdImpressionData and reports it in turn to
 * AppsFlyer ad revenue, Firebase and ThinkingAnalytics, then sends a summary line. In all three
 * reports, AdsSourceId 1 is treated as AppLovin MAX and every other value as ironSource.
 * initAppsFlyerAdRevenue builds the AppsFlyer revenue module once, and later calls return at once.
 */
package com.meldaro.sdk.ads.common;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.meldaro.sdk.firebase.FirebaseSDK;
import com.meldaro.sdk.thinkingAnalytics.ThinkingAnalyticsSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LogAdRevenue {

    private static String TAG = "LogAdRevenue_java";

    private static LogAdRevenue _instance;
    public static LogAdRevenue getInstance() {
        if (_instance == null) {
            _instance = new LogAdRevenue();
        }
        return _instance;
    }

    private boolean isInitAppsFlyerAdRevenue = false;
    public void initAppsFlyerAdRevenue(Application app) {
        if( isInitAppsFlyerAdRevenue )
            return;

        AppsFlyerAdRevenue.Builder adrevenueBuilder = new AppsFlyerAdRevenue.Builder(app);
        AppsFlyerAdRevenue.initialize(adrevenueBuilder.build());
        isInitAppsFlyerAdRevenue = true;
        String label = "initAppsFlyerAdRevenue";
        Log.d(TAG, label);

        UnityPlayer.UnitySendMessage("KGUtils", "NativeLog", label);
    }

    /**
     * The map must hold every key that AdImpressionData.Parse reads, or it throws before anything
     * is reported. The reports run in a fixed order and only the Firebase step catches its own
     * exceptions, so an AppsFlyer failure stops the later ones.
     */
    public void log(Map<String, Object> map) {
        AdImpressionData ad = AdImpressionData.Parse(map);
        AF_logAdRevenue(ad);
        Firebase_ad_impression(ad);
        TA_Max_sdk_postbacks(ad);

        String label = "type:"+ ad.AdsType +" value:"+ ad.Value;
        Log.d(TAG, label);
        UnityPlayer.UnitySendMessage("KGUtils", "NativeLog", label);
    }

    private void AF_logAdRevenue(AdImpressionData ad) {
        MediationNetwork mn = (ad.AdsSourceId == 1 ? MediationNetwork.applovinmax : MediationNetwork.ironsource);
        // The currency passed is always US dollars. ad.CurrencyCode travels only as an attribute.
        Currency currency = Currency.getInstance(Locale.US);
        HashMap<String, String> mNetAttributes = new HashMap<>();
        mNetAttributes.put("AdsType", ad.AdsType);
        mNetAttributes.put("Mediation", ad.Mediation);
        mNetAttributes.put("AdUnit", ad.AdUnit);
        mNetAttributes.put("Value", Double.toString(ad.Value));
        mNetAttributes.put("Precision", ad.Precision);
        mNetAttributes.put("Placement", ad.Placement);
        mNetAttributes.put("CurrencyCode", ad.CurrencyCode);

        // The same values go in again under lowercase keys, alongside the original names.
        mNetAttributes.put("ad_unit", ad.AdUnit);
        mNetAttributes.put("ad_type", ad.AdsType);
        mNetAttributes.put("placement", ad.Placement);

        AppsFlyerAdRevenue.logAdRevenue(ad.Mediation, mn, currency, ad.Value, mNetAttributes);
        String label = "AF logAdRevenue";
        Log.d(TAG, label);
        UnityPlayer.UnitySendMessage("KGUtils", "NativeLog", label + " value:"+ ad.Value);
    }

    private void Firebase_ad_impression(AdImpressionData ad) {
        String ad_platform = (ad.AdsSourceId == 1 ? "ApplovinMax" : "Ironsource");
        String label = "Firebase ad_impression";
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", ad_platform);
        bundle.putString("ad_source", ad.Mediation);
        bundle.putString("ad_unit_name", ad.AdUnit);
        bundle.putString("ad_format", ad.AdsType);
        bundle.putDouble("value", ad.Value);
        bundle.putString("currency",ad.CurrencyCode);
        bundle.putString("precision", ad.Precision);
        try {
            // The same bundle is logged under two event names, so each impression appears once in
            // each.
            FirebaseSDK.getInstance().logEventBundle("ad_impression", bundle);
            FirebaseSDK.getInstance().logEventBundle("ad_impression_revenue", bundle);

            Log.d(TAG, label);
            UnityPlayer.UnitySendMessage("KGUtils", "NativeLog", label + " " + ad_platform);
        } catch (Exception ex){
            Log.d(TAG, "Firebase ad_impression error:"+ ex.getMessage());
        }
    }

    private void TA_Max_sdk_postbacks(AdImpressionData ad) {
        HashMap<String, Object> eventProperties = new HashMap<String, Object>();
        eventProperties.put("ad_source", ad.Mediation);
        eventProperties.put("ad_unit_name", ad.AdUnit);
        eventProperties.put("ad_format", ad.AdsType);
        eventProperties.put("value", ad.Value);
        eventProperties.put("currency", ad.CurrencyCode);
        eventProperties.put("precision", ad.Precision);
        // The event name follows the platform rule: 1 gives Max_sdk_postbacks and any other value
        // gives Ironsource_sdk_postbacks.
        String name = (ad.AdsSourceId == 1 ? "Max_sdk_postbacks" : "Ironsource_sdk_postbacks");

        ThinkingAnalyticsSDK.getInstance().track(name, new JSONObject(eventProperties));
        Log.d(TAG, "TA "+ name);
        UnityPlayer.UnitySendMessage("KGUtils", "NativeLog", "TA "+ name);
    }
}
