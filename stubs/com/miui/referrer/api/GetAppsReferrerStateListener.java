// Stand-in for the Xiaomi GetApps install-referrer listener, which no registry here serves.
// AppsFlyer's classes name this type; its client class is left out, as on a device without
// GetApps, so AppsFlyer finds no client and skips that referrer.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
