/*
 * Wraps Firebase Authentication for the Unity side as a lazily created singleton. initialize
 * fetches the FirebaseAuth instance, and each public method returns early, or returns "" in
 * GetUserInfo, when that step failed or never ran. The Facebook and Google sign-ins turn a token
 * into a credential and report the result asynchronously to the Unity object "FireAuthSDK" as a
 * small JSON payload carrying the caller's cbKey, so the caller can match the reply to its
 * request. GetUserInfo serializes the current user and each linked provider to JSON.
 */
package com.weldanix.sdk.firebase;

import android.util.Log;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FireAuthSDK {
    private static final String TAG = "FireAuthSDK";
    private FirebaseAuth mFireAuth;

    private static FireAuthSDK _instance = null;
    public static FireAuthSDK getInstance() {
        if (_instance == null) {
            _instance = new FireAuthSDK();
        }
        return _instance;
    }

    /**
     * Must run before the other methods; an exception leaves mFireAuth null, which turns every
     * later call into a silent no-op.
     */
    public void initialize() {
        try {
            mFireAuth = FirebaseAuth.getInstance();
        } catch (Exception e) {
            mFireAuth = null;
            e.printStackTrace();
        }
    }

    public String GetUserInfo() {
        // The same "" is returned when auth is unavailable and when no user is signed in, so
        // callers cannot tell the two apart.
        if (mFireAuth == null) return "";
        FirebaseUser user = mFireAuth.getCurrentUser();
        if (user == null) return "";

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ProviderId", user.getProviderId());
        map.put("DisplayName", user.getDisplayName());
        map.put("Email", user.getEmail());
        // Photo URLs become strings, with "" when absent.
        map.put("PhotoUrl", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
        map.put("UserId", user.getUid());
        // ProviderData appears only when the list is non-null; each entry uses the same five keys
        // as the top level, describing that linked provider.
        List<? extends UserInfo> list = user.getProviderData();
        if (list != null) {
            List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> itemMap = new HashMap<String, Object>();
                UserInfo userInfo = list.get(i);
                itemMap.put("ProviderId", userInfo.getProviderId());
                itemMap.put("DisplayName", userInfo.getDisplayName());
                itemMap.put("Email", userInfo.getEmail());
                itemMap.put("PhotoUrl", userInfo.getPhotoUrl() != null ? userInfo.getPhotoUrl().toString() : "");
                itemMap.put("UserId", userInfo.getUid());
                userList.add(itemMap);
            }
            map.put("ProviderData", userList);
        }
        return new JSONObject(map).toString();
    }

    public void SignOut() {
        if (mFireAuth == null) return;
        mFireAuth.signOut();
    }

    public void SignInFacebook(String idToken, String cbKey) {
        if (mFireAuth == null) return;
        AuthCredential credential = FacebookAuthProvider.getCredential(idToken);
        mFireAuth.signInWithCredential(credential)
                .addOnCompleteListener(UnityPlayer.currentActivity, task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInWithCredential:success");
                        // The code is only "succ" or "fail"; the exception is logged and never
                        // sent to Unity.
                        SendUnityMessage("OnSignInComplete", cbKey, "succ");
                    } else {
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        SendUnityMessage("OnSignInComplete", cbKey, "fail");
                    }
                });
    }

    public void SignInGoogle(String idToken, String cbKey) {
        if (mFireAuth == null) return;
        // The second argument is the access token; the Google credential here is built from the ID
        // token alone.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mFireAuth.signInWithCredential(credential)
                .addOnCompleteListener(UnityPlayer.currentActivity, task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInWithCredential:success");
                        SendUnityMessage("OnSignInComplete", cbKey, "succ");
                    } else {
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        SendUnityMessage("OnSignInComplete", cbKey, "fail");
                    }
                });
    }

    /**
     * Example payload for cbKey "k1" after success: {"key":"k1","code":"succ"}.
     */
    private void SendUnityMessage(String method, String cbKey, String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", cbKey);
        map.put("code", code);
        UnityPlayer.UnitySendMessage("FireAuthSDK", method, new JSONObject(map).toString());
    }
}
