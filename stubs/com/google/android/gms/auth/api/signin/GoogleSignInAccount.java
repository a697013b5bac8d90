// Stand-in for Google Sign-In: the signed-in account.
package com.google.android.gms.auth.api.signin;

/**
 * Only the two tokens are kept here; the SDK's account also gives the user's email, name and id.
 */
public class GoogleSignInAccount {
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(String idToken, String serverAuthCode) {
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
