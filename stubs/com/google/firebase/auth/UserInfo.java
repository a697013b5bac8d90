// Stand-in for Firebase Auth: a user's profile at one provider.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();
    String getDisplayName();
    String getEmail();
    Uri getPhotoUrl();
    String getUid();
}
