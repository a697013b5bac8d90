/*
 * Checks the app and its plug-ins through their public calls, reading the messages sent to Unity
 * from captured standard output. setUp installs the package with a known certificate and creates
 * the Unity activity; each test then drives one plug-in and compares the printed messages or
 * Robolectric's logs, shadows and content resolver records. The plug-ins are singletons, so a test
 * starts from whatever state they already hold.
 */
package link.merge.puzzle.onnect.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldaro.saveimage.SaveImageToPhone;
import com.weldanix.sdk.ads.common.AdvertisingProxy;
import com.weldanix.sdk.firebase.FireAuthSDK;
import com.weldanix.sdk.firebase.FirestoreSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Base64;

/** The app and its plug-ins through their own classes, with Play services present; Unity messages are read from System.out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public class AppTest {
    /**
     * The key-hash test expects the Base64 SHA-1 of these exact bytes in the KeyHash: log.
     */
    private static final byte[] CERTIFICATE = { 0x30, 0x01, 0x02 };
    /**
     * Messages to Unity are printed, so output is captured here; out keeps the real stream for
     * tearDown.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private ActivityController<mUnityPlayerActivity> controller;
    private mUnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Redirected before create, so messages sent while the activity starts are captured too;
        // autoflush keeps the buffer current.
        System.setOut(new PrintStream(sent, true));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo("link.merge.puzzle.onnect.number", 0);
        info.signatures = new Signature[] { new Signature(CERTIFICATE) };
        shadowOf(pm).installPackage(info);
        // Stops at create; each test moves the lifecycle on as far as it needs.
        controller = Robolectric.buildActivity(mUnityPlayerActivity.class).create();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /**
     * Idles the main looper first, so posted callbacks have printed; returns all output since
     * setUp, not just the newest part.
     */
    private String sent() {
        shadowOf(Looper.getMainLooper()).idle();
        return sent.toString();
    }

    @Test
    public void launchStartsUnityActivityAndFinishes() {
        // Clears the static instance, so the launch is checked with it null even though setUp
        // already created a Unity activity.
        mUnityPlayerActivity.instance = null;
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(mUnityPlayerActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void appOpenAdLoadsOnceAndShowsOnlyWhenSplashOpen() {
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With SplashOpen unset, the first resume logs nothing under AppOpenAdManager.
        assertEquals(0, ShadowLog.getLogsForTag("AppOpenAdManager").size());
        activity.SetPreferenceValue("SplashOpen", true);
        // Two round trips to the background and back after SplashOpen is set; the log must show
        // one load and a show, and indexOf equal to lastIndexOf proves "Ad was loaded." appears
        // only once.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        String logs = ShadowLog.getLogsForTag("AppOpenAdManager").toString();
        assertTrue(logs, logs.contains("Ad was loaded.") && logs.contains("Ad showed fullscreen content."));
        assertEquals(logs.indexOf("Ad was loaded."), logs.lastIndexOf("Ad was loaded."));
    }

    @Test
    public void facebookLoginSucceedsAndFails() {
        ShadowActivity shadow = shadowOf(activity);
        activity.FacebookLogin();
        sent();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Lays out the content at 480x800 so the touch at (10,10) lands on the first child; this
        // checks that the login button added by FacebookLogin receives touches.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        boolean[] touched = { false };
        content.getChildAt(0).setOnTouchListener((v, e) -> touched[0] = true);
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue("the hidden login button takes the game's touch", touched[0]);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        activity.FacebookLogin();
        sent();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The two messages must be next to each other and in this order: the success carrying
        // token tok, then the failure.
        assertTrue(sent(), sent().contains("LoginCall, login|succ|facebook|tok)\nUnitySendMessage(LoginManager, LoginCall, login|fail|facebook)"));
    }

    @Test
    public void googleLoginOn999AndOtherCodesToFacebook() {
        // Calls onActivityResult directly: 999 is Google's request code and reads idToken, while
        // 7001 is LoginManager.LOGIN_REQUEST_CODE, so that cancel is reported as
        // login|fail|facebook.
        activity.onActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("idToken", "gid"));
        activity.onActivityResult(999, Activity.RESULT_CANCELED, null);
        activity.FacebookLogin();
        sent();
        activity.onActivityResult(7001, Activity.RESULT_CANCELED, null);
        assertTrue(sent(), sent().contains("login|succ|google|gid)\nUnitySendMessage(LoginManager, LoginCall, login|fail|google)\nUnitySendMessage(LoginManager, LoginCall, login|fail|facebook)"));
    }

    @Test
    public void countryPreferencesAndKeyHash() throws Exception {
        // The "SHA" digest is SHA-1; the logged message is trimmed before comparing.
        String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(CERTIFICATE));
        // Exactly one key-hash line, written by setUp's create.
        assertEquals(1, ShadowLog.getLogsForTag("KeyHash:").size());
        assertEquals(sha, ShadowLog.getLogsForTag("KeyHash:").get(0).msg.trim());
        assertEquals(java.util.Locale.getDefault().getCountry(), activity.getCountryZipCode());
        activity.SetPreferenceValue("SplashOpen", true);
        // Read back through MyPreferences with default false, so true shows the value was stored.
        assertTrue(new MyPreferences(activity).getPreferenceValue("SplashOpen", false));
    }

    @Test
    public void lifecycleAndPermissionReachPlugins() {
        // Initializing Ironsource adds its listener to LifeCycle, which is why the pause below
        // shows up under the IronSource tag.
        AdvertisingProxy.getInstance().initialize("{\"AppID\":\"key\"}", "Ironsource");
        SaveImageToPhone.getInstance().initialize();
        controller.start().resume().pause();
        assertTrue(ShadowLog.getLogsForTag("IronSource").toString().contains("onPause"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Same code 888 twice: granted gives succ, denied gives fail, in that order.
        activity.onRequestPermissionsResult(888, new String[] { "r" }, new int[] { PackageManager.PERMISSION_GRANTED });
        activity.onRequestPermissionsResult(888, new String[] { "r" }, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(sent(), sent().contains("OnPermission, succ)\nUnitySendMessage(SaveImageToPhone, OnPermission, fail)"));
    }

    @Test
    public void ironsourceAdsLoadShowAndReport() {
        AdvertisingProxy ads = AdvertisingProxy.getInstance();
        // Asks first for a network that is not built in, then checks that Ironsource still
        // initializes and works after it.
        ads.initialize("{}", "Admob");
        ads.initialize("{\"AppID\":\"key\"}", "Ironsource");
        sent();
        // sent() has idled the looper, so both ads are ready by now.
        assertTrue(ads.isReadyRewardAd() && ads.isReadyInterstitial());
        ads.showRewardAds("P1");
        ads.showInterstitialAds("P2");
        String s = sent();
        assertTrue(s, s.contains("OnRewardAdClose, {\"Status\":\"succ\",\"Placement\":\"P1\"") && s.contains("OnInterstitialAdClose, {\"Status\":\"succ\",\"Placement\":\"P2\""));
        // The banner reports loaded even though showBanner is never called.
        assertTrue(s, s.contains("OnBannerLoaded, ironsource"));
    }

    @Test
    public void fireAuthSignsInOutAndFailsOnEmptyToken() {
        FireAuthSDK auth = FireAuthSDK.getInstance();
        auth.initialize();
        auth.SignInGoogle("gid", "k1");
        // The result echoes the caller's key (k1), so Unity can match an answer to its request.
        assertTrue(sent(), sent().contains("{\"code\":\"succ\",\"key\":\"k1\"}"));
        assertTrue(auth.GetUserInfo().contains("google.com"));
        auth.SignOut();
        assertEquals("", auth.GetUserInfo());
        // An empty token gives code fail with the caller's key k2.
        auth.SignInFacebook("", "k2");
        assertTrue(sent(), sent().contains("{\"code\":\"fail\",\"key\":\"k2\"}"));
    }

    @Test
    public void firestoreWritesUpdatesAndReads() throws Exception {
        FirestoreSDK store = FirestoreSDK.getInstance();
        store.initialize();
        // Worked case: the update before any write fails (u1). After writing {a:1,b:2}, the update
        // {a:3} succeeds and the read gives {a:3,b:2}. Reading the missing id gives code empty.
        store.UpdateDoc("c", "d", new JSONObject("{\"a\":1}"), "u1");
        store.WriteDoc("c", "d", new JSONObject("{\"a\":1,\"b\":2}"), "w");
        store.UpdateDoc("c", "d", new JSONObject("{\"a\":3}"), "u2");
        store.ReadDoc("c", "d", "r1");
        store.ReadDoc("c", "none", "r2");
        store.WriteDoc("c", "n", new JSONObject("{\"o\":{\"x\":1},\"l\":[1,2],\"z\":null}"), "w2");
        // The update replaces field o as a whole: {x:1} becomes {y:[true]}, so x is gone rather
        // than merged.
        store.UpdateDoc("c", "n", new JSONObject("{\"o\":{\"y\":[true]}}"), "u3");
        store.ReadDoc("c", "n", "r3");
        String s = sent();
        assertTrue(s, s.contains("OnUpdateComplete, {\"code\":\"fail\",\"data\":\"\",\"key\":\"u1\"}"));
        assertTrue(s, s.contains("OnUpdateComplete, {\"code\":\"succ\",\"data\":\"\",\"key\":\"u2\"}"));
        // The document travels as a JSON string inside the JSON message, so its quotes arrive
        // escaped.
        assertTrue(s, s.contains("{\\\"a\\\":3,\\\"b\\\":2}"));
        assertTrue(s, s.contains("{\"code\":\"empty\",\"data\":\"\",\"key\":\"r2\"}"));
        assertTrue(s, s.contains("OnWriteComplete, {\"code\":\"succ\",\"data\":\"\",\"key\":\"w2\"}"));
        assertTrue(s, s.contains("OnUpdateComplete, {\"code\":\"succ\",\"data\":\"\",\"key\":\"u3\"}"));
        assertTrue(s, s.contains("\"o\\\":{\\\"y\\\":[true]}"));
    }

    @Test
    public void saveImageCopiesIntoPicturesFolder() throws Exception {
        SaveImageToPhone save = SaveImageToPhone.getInstance();
        save.initialize();
        // Returns 1 here without any permission answer in this test.
        assertEquals(1, save.GetStoragePermissions());
        java.io.File shot = new java.io.File(save.getPicturesPath(), "s.png");
        java.nio.file.Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
        save.ScanFile(shot.getPath(), "Shots");
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        // The copy reads back 3 bytes through the broadcast URI.
        assertEquals(3, activity.getContentResolver().openInputStream(scan.getData()).read(new byte[8]));
        // The relative path is Pictures/ followed by the folder name passed to ScanFile.
        assertEquals("Pictures/Shots", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get("relative_path"));
    }

    @Test
    public void appsflyerStartsAndKeepsFirstCustomerId() throws Exception {
        com.weldanix.sdk.appsflyer.AppsflyerSDK af = com.weldanix.sdk.appsflyer.AppsflyerSDK.getInstance();
        af.initialize("dev-key");
        af.setCustomerUserId("first");
        af.sendEvent("level", new JSONObject("{\"n\":1}"));
        // Polls up to 50 times at 100 ms, about 5 seconds, because the start answer comes
        // asynchronously; each sent() idles the looper.
        for (int i = 0; i < 50 && !sent().contains("OnStartWithCompletion"); i++) Thread.sleep(100);
        assertTrue(sent(), sent().contains("UnitySendMessage(AppsflyerSDK, OnStartWithCompletion, "));
        assertEquals("first", com.appsflyer.AppsFlyerProperties.getInstance().getString("AppUserId"));
        // A second customer id leaves the first one stored.
        af.setCustomerUserId("second");
        assertEquals("first", com.appsflyer.AppsFlyerProperties.getInstance().getString("AppUserId"));
    }
}
