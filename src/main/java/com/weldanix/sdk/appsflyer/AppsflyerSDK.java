/*
 * Bridges the AppsFlyer SDK to the Unity side through a lazily created singleton. initialize
 * registers this object as the conversion listener, starts tracking with the dev key, and reports
 * the start result. The four attribution callbacks forward their data or error to the Unity object
 * "AppsflyerSDK" through UnitySendMessage, catching and logging any exception so none escapes into
 * the SDK callback. It also sets a customer user id when none is stored and logs events whose
 * parameters come from a JSONObject.
 */
package com.weldanix.sdk.appsflyer;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsflyerSDK implements AppsFlyerConversionListener {
    private static AppsflyerSDK _instance = null;
    /**
     * Created on the first call and reused afterwards.
     */
    public static AppsflyerSDK getInstance() {
        if (_instance == null) {
            _instance = new AppsflyerSDK();
        }
        return _instance;
    }

    public void initialize(String devKey) {
        // init passes this object as the conversion listener before start, so the conversion
        // callbacks below receive the attribution results.
        AppsFlyerLib.getInstance().init(devKey, this, UnityPlayer.currentActivity);
        AppsFlyerLib.getInstance().start(UnityPlayer.currentActivity, devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // Success sends the literal "succ" while failure sends the SDK's error text, so
                // the Unity handler tells them apart by comparing against "succ".
                UnityPlayer.UnitySendMessage("AppsflyerSDK", "OnStartWithCompletion", "succ");
            }
            @Override
            public void onError(int code, String error) {
                UnityPlayer.UnitySendMessage("AppsflyerSDK", "OnStartWithCompletion", error);
            }
        });
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionData) {
        try {
            // The conversion map is serialized to a JSON string, since UnitySendMessage carries
            // only a string.
            JSONObject json = new JSONObject(conversionData);
            UnityPlayer.UnitySendMessage("AppsflyerSDK", "OnConversionDataSuccess", json.toString());
        }
        catch (Exception e) {
            Log.e("AppsflyerSDK", "onConversionDataSuccess: " + e.toString());
        }
    }

    @Override
    public void onConversionDataFail(String error) {
        try {
            UnityPlayer.UnitySendMessage("AppsflyerSDK", "OnConversionDataFail", error);
        }
        catch (Exception e) {
            Log.e("AppsflyerSDK", "onConversionDataFail: " + e.toString());
        }
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> conversionData) {
        try {
            JSONObject json = new JSONObject(conversionData);
            UnityPlayer.UnitySendMessage("AppsflyerSDK", "OnAppOpenAttribution", json.toString());
        }
        catch (Exception e) {
            Log.e("AppsflyerSDK", "onAppOpenAttribution: " + e.toString());
        }
    }

    @Override
    public void onAttributionFailure(String error) {
        try {
            // The Unity method name here is "OnAppOpenAttributionFailure", which differs from this
            // callback's name; the receiving script must use that exact name.
            UnityPlayer.UnitySendMessage("AppsflyerSDK", "OnAppOpenAttributionFailure", error);
        }
        catch (Exception e) {
            Log.e("AppsflyerSDK", "onAttributionFailure: " + e.toString());
        }
    }

    public void setCustomerUserId(String userId) {
        // Sets the id only when the APP_USER_ID property is null or empty; otherwise the call does
        // nothing.
        String appUserId = AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID);
        if (appUserId == null || appUserId.isEmpty())
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public void sendEvent(String eventName, JSONObject dic) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // Copies only top-level entries; nested JSONObject or JSONArray values and JSONObject.NULL
        // are passed to logEvent as they are.
        Iterator<String> iterator = dic.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, dic.get(key));
        }
        AppsFlyerLib.getInstance().logEvent(UnityPlayer.currentActivity, eventName, map);
    }
}
