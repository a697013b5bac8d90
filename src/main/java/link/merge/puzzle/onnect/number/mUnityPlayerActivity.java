/*
 * Unity host activity that adds native Facebook and Google sign-in around the Unity player. Both
 * flows report to the Unity object "LoginManager" through its "LoginCall" method, using
 * pipe-separated strings such as "login|succ|google|" followed by the ID token, or
 * "login|fail|facebook". onActivityResult routes request code 999 to Google sign-in and every
 * other code to the Facebook callback manager once one exists. The static instance field lets
 * LaunchActivity avoid a second launch. Pause, resume, destroy, back and permission events go to
 * LifeCycle after the superclass has handled them.
 */
package link.merge.puzzle.onnect.number;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.weldanix.sdk.framework.LifeCycle;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class mUnityPlayerActivity extends UnityPlayerActivity {

    /**
     * Holds the package name and serves three purposes: log tag, the package whose signatures
     * getKeyHash reads, and the process name setWebDataSuffixPath compares against.
     */
    private static String Tag = "link.merge.puzzle.onnect.number";

    /**
     * Set by the first created instance and cleared when it is destroyed; LaunchActivity reads it
     * to avoid starting a second copy.
     */
    public static mUnityPlayerActivity instance = null;
    private CallbackManager mCallbackManager;
    private LoginButton loginButton = null;
    private GoogleSignInClient mGoogleSignInClient;
    private MyPreferences _preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 28 and above, lets the window extend into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Only the first instance registers itself; a later one leaves the field pointing at the
        // earlier activity.
        if (instance == null) {
            instance = this;
        }

        super.onCreate(savedInstanceState);

        getKeyHash();

        _preferences = new MyPreferences(this);
    }

    private void setWebDataSuffixPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!Tag.equals(processName)) {
                if(isEmpty(processName)) { processName = "tileconnect"; }
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    public boolean isEmpty(String str)
    {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Finds the current process name by matching its pid in getRunningAppProcesses. Returns null
     * for a null context, when no entry matches, or when the lookup throws, for instance on a null
     * list.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    private void stopFinalizerWatchdogDaemon() {
        try {
            Class c = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method stop = c.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            Field field = c.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            stop.invoke(field.get(null));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of this package under "KeyHash:".
     * Both exceptions are caught and ignored, so a missing package or algorithm only means nothing
     * is logged.
     */
    private void getKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(Tag, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    private void sendToUnity_Authentication(String message)
    {
        sendToUnity("LoginManager", "LoginCall", message);
    }

    private void sendToUnity(String gameObjectName, String functionName, String message)
    {
        UnityPlayer.UnitySendMessage(gameObjectName, functionName, message);
    }

    public void FacebookLogin() {
        // When a token exists, its permissions are deleted and the user is logged out
        // synchronously, then accessToken is set to null. Because of that, isLoggedIn is false in
        // every case and the flow always goes through the login button.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null)
        {
            // Revoke the permissions of an existing session and log out before logging in again
            new GraphRequest(accessToken, "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    LoginManager.getInstance().logOut();
                }
            }).executeAndWait();
            accessToken = null;
        }
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if(isLoggedIn)
        {
            sendToUnity_Authentication("login|succ|facebook|" + accessToken.getToken());
        }
        else
        {
            // Posting to the main looper keeps view creation and the click on the UI thread,
            // whichever thread calls FacebookLogin.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The hidden button, its container and the callback manager are built once and
                    // reused; later calls only click the button again.
                    if(loginButton == null)
                    {
                        // Invisible login button used only to trigger the Facebook login flow
                        LinearLayout linearLayout = new LinearLayout(mUnityPlayerActivity.this);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        loginButton = new LoginButton(mUnityPlayerActivity.this);
                        loginButton.setEnabled(false);
                        linearLayout.addView(loginButton);
                        linearLayout.setAlpha(0f);
                        linearLayout.setVisibility(View.INVISIBLE);
                        mUnityPlayerActivity.this.addContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        mCallbackManager = CallbackManager.Factory.create();
                        loginButton.setPermissions("email", "public_profile");
                        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Log.d(Tag, "facebook:onSuccess:" + loginResult);
                                sendToUnity_Authentication("login|succ|facebook|" + loginResult.getAccessToken().getToken());
                            }

                            @Override
                            public void onCancel() {
                                Log.d(Tag, "facebook:onCancel");
                                sendToUnity_Authentication("login|fail|facebook");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Log.d(Tag, "facebook:onError", error);
                                sendToUnity_Authentication("login|fail|facebook");
                            }
                        });
                    }
                    loginButton.performClick();
                }
            });
        }
    }

    private void GoogleLogin()
    {
        // The client is created on the first call and then reused; the options request an ID token
        // and an email so the result handler can forward the ID token.
        if(mGoogleSignInClient == null)
        {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // onActivityResult checks for request code 999 to tell this result apart from Facebook's.
        startActivityForResult(signInIntent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent();
        if (requestCode == 999) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful
                GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                Log.w(Tag, "Google sign in successful,hasIdToken:" + (signInAccount.getIdToken() != null));
                Log.w(Tag, "Google sign in successful,hasServerAuthCode:" + (signInAccount.getServerAuthCode() != null));

                // getIdToken can return null when no ID token was granted, and string
                // concatenation then ends the message with the text "null".
                sendToUnity_Authentication("login|succ|google|" + signInAccount.getIdToken());
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(Tag, "Google sign in failed", e);

                sendToUnity_Authentication("login|fail|google");
            }
        } else {
            // mCallbackManager stays null until FacebookLogin has built the login button, so any
            // result arriving before then is dropped here.
            if(null != mCallbackManager) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public String getCountryZipCode()
    {
        // Returns the country code of the configuration's primary locale, which is empty when that
        // locale has no region; no postal code is involved.
        return getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Writes to the same "my_preferences" file that SplashApplication reads, so storing SplashOpen
     * as true here enables the app-open ad on a later start of this activity.
     */
    public void SetPreferenceValue(String key, boolean value)
    {
        _preferences.setPreferenceValue(key, value);
    }

    @Override
    public void onPause(){
        super.onPause();
        LifeCycle.getInstance().onPause(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        LifeCycle.getInstance().onResume(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clearing the field only for the registered instance keeps a second activity's destroy
        // from erasing the first one's registration.
        if (instance == this) {
            instance = null;
        }
        LifeCycle.getInstance().onDestroy(this);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        LifeCycle.getInstance().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LifeCycle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
