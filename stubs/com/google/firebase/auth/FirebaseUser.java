// Stand-in for Firebase Auth: a signed-in user and its provider profiles.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String providerId;
    private final String uid;
    private final List<FirebaseUser> providerData;

    FirebaseUser(String providerId, String uid, List<FirebaseUser> providerData) {
        this.providerId = providerId;
        this.uid = uid;
        this.providerData = providerData;
    }

    public String getProviderId() { return providerId; }
    /**
     * Name, email and photo are always null here, while the SDK's user returns what the provider
     * profile supplied.
     */
    public String getDisplayName() { return null; }
    public String getEmail() { return null; }
    public Uri getPhotoUrl() { return null; }
    public String getUid() { return uid; }
    public List<? extends UserInfo> getProviderData() { return providerData; }
}
