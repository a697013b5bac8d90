/*
 * Runs the whole app once under Robolectric and prints what comes back, for a reader to follow by
 * eye; it asserts nothing. One test method goes step by step: it launches the app, walks the Unity
 * activity's lifecycle, then drives the Facebook and Google logins, ads, AppsFlyer, Firebase auth,
 * Firestore and the image saver. Login screens and permission prompts are answered with
 * receiveResult or onRequestPermissionsResult. The plug-ins are singletons reached through
 * getInstance, so each step builds on the state the steps before it left.
 */
package link.merge.puzzle.onnect.number;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.meldaro.saveimage.SaveImageToPhone;
import com.weldanix.sdk.ads.common.AdvertisingProxy;
import com.weldanix.sdk.appsflyer.AppsflyerSDK;
import com.weldanix.sdk.firebase.FireAuthSDK;
import com.weldanix.sdk.firebase.FirestoreSDK;

import org.json.JSONObject;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Starts the app under Robolectric (the host) from LaunchActivity and plays the Unity scripts'
 * part: it calls what the game calls and prints each UnitySendMessage that comes back. The
 * device's part (Play services, signatures, sign-in screens, a permission answer) is the host's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesPresent.class)
public class StartExample {
    /**
     * Idles first, so any work posted by the previous step runs and prints above the next header
     * rather than under it.
     */
    static void step(String what) {
        idle();
        System.out.println("\n== " + what);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to stdout, so the plug-ins' log lines appear in order
        // between the printed messages.
        ShadowLog.stream = System.out;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Gives the installed package a made-up three-byte certificate, because the app reads its
        // key hash from the package signatures; installPackage puts the edited info back so that
        // later lookups return it.
        info.signatures = new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
        shadowOf(pm).installPackage(info);

        System.out.println("package " + RuntimeEnvironment.getApplication().getPackageName() + " target " + RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion);
        step("Launch");
        // setup() runs create, start and resume; the Intent LaunchActivity starts is recorded, not
        // launched, and is read back on the next line.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent unityIntent = shadowOf(launch).getNextStartedActivity();
        System.out.println("LaunchActivity started " + unityIntent.getComponent().getShortClassName() + ", finishing: " + launch.isFinishing());
        // Only create() here, so SplashOpen can be set before the first start and resume that the
        // app-open ad reacts to.
        ActivityController<mUnityPlayerActivity> controller = Robolectric.buildActivity(mUnityPlayerActivity.class, unityIntent).create();
        mUnityPlayerActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        step("App-open ad (SplashOpen = true)");
        activity.SetPreferenceValue("SplashOpen", true);
        controller.start().resume().visible();
        idle();

        // The argument is built before step() idles, so the country is read before the queued work
        // runs.
        step("getCountryZipCode: " + activity.getCountryZipCode());

        step("FacebookLogin");
        activity.FacebookLogin();
        idle();
        // Each FacebookLogin starts one login screen for a result; the host answers RESULT_OK with
        // an access_token (a success) and then, after a second login, RESULT_CANCELED (a failure).
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAB-start-token"));
        activity.FacebookLogin();
        idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        step("GoogleLogin");
        // GoogleLogin is reached by reflection with setAccessible, because it is not callable from
        // here.
        Method googleLogin = mUnityPlayerActivity.class.getDeclaredMethod("GoogleLogin");
        googleLogin.setAccessible(true);
        googleLogin.invoke(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "google-id-token"));
        googleLogin.invoke(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // The network is named by its class, which is absent, so this shows what initialize does
        // when the name resolves to nothing.
        step("AdvertisingProxy: Admob (class not in this build)");
        AdvertisingProxy ads = AdvertisingProxy.getInstance();
        ads.initialize("{}", "Admob");

        step("AdvertisingProxy: Ironsource");
        // The Ironsource keys come as JSON, with the app key under AppID.
        ads.initialize("{\"AppID\":\"app-key-1\"}", "Ironsource");
        idle();
        idle();
        System.out.println("isReadyRewardAd " + ads.isReadyRewardAd() + ", isReadyInterstitial " + ads.isReadyInterstitial());
        ads.showRewardAds("DailyBonus");
        idle();
        ads.showInterstitialAds("LevelEnd");
        idle();
        ads.showBanner();
        idle();
        idle();
        ads.hideBanner();

        // pause and resume go through the activity, which hands them to LifeCycle's listeners;
        // Ironsource registers there during initialize.
        step("Lifecycle: pause, resume, back reach IronsourceSDK through LifeCycle");
        controller.pause().resume();
        activity.onBackPressed();

        step("AppsflyerSDK");
        AppsflyerSDK.getInstance().initialize("start-dev-key");
        AppsflyerSDK.getInstance().setCustomerUserId("player-1");
        AppsflyerSDK.getInstance().sendEvent("level_up", new JSONObject("{\"level\":3}"));
        AppsflyerSDK.getInstance().onConversionDataFail("no conversion data here");
        // The AppsFlyer start answer comes off the main thread; the sleep gives it time before
        // idle() delivers what it posted.
        Thread.sleep(2000);
        idle();

        step("FireAuthSDK");
        FireAuthSDK auth = FireAuthSDK.getInstance();
        auth.initialize();
        // Reuses the Facebook token from the login step; SignOut clears the user, so the next
        // GetUserInfo prints an empty string, and the Google sign-in is then tried with an empty
        // token.
        auth.SignInFacebook("EAAB-start-token", "fb-1");
        idle();
        System.out.println("GetUserInfo: " + auth.GetUserInfo());
        auth.SignOut();
        System.out.println("after SignOut GetUserInfo: '" + auth.GetUserInfo() + "'");
        auth.SignInGoogle("", "google-1");

        step("FirestoreSDK");
        FirestoreSDK store = FirestoreSDK.getInstance();
        store.initialize();
        // Update before any write: the document is not there yet. After the write, the update
        // changes coins to 12 and keeps level 3, and reading the id nobody reports empty.
        store.UpdateDoc("users", "player-1", new JSONObject("{\"coins\":5}"), "u-1");
        store.WriteDoc("users", "player-1", new JSONObject("{\"coins\":10,\"level\":3}"), "w-1");
        store.UpdateDoc("users", "player-1", new JSONObject("{\"coins\":12}"), "u-2");
        store.ReadDoc("users", "player-1", "r-1");
        store.ReadDoc("users", "nobody", "r-2");

        step("SaveImageToPhone");
        SaveImageToPhone save = SaveImageToPhone.getInstance();
        save.initialize();
        System.out.println("GetStoragePermissions: " + save.GetStoragePermissions());
        // Storage is mounted before the permission answer, and 888 is the request code that
        // reaches SaveImageToPhone through LifeCycle.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        activity.onRequestPermissionsResult(888, new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, new int[] { PackageManager.PERMISSION_GRANTED });
        idle();
        String pictures = save.getPicturesPath();
        System.out.println("getPicturesPath: " + pictures);
        File shot = new File(pictures, "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Four bytes are enough to check the copy: the read below fills at most 16, so n is 4
            // here.
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        }
        // ScanFile copies the file into the media store under Pictures/MergeNumber and broadcasts
        // an intent whose data URI reads back the copy, and the insert records the content values
        // printed below.
        save.ScanFile(shot.getPath(), "MergeNumber");
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        byte[] copied = new byte[16];
        int n = activity.getContentResolver().openInputStream(scan.getData()).read(copied);
        System.out.println("ScanFile: " + scan.getAction() + " " + scan.getData() + ", " + n + " bytes, "
                + shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues());

        step("Destroy");
        // Tears down in the usual order, pause, stop, destroy, then idles so any destroy work
        // prints.
        controller.pause().stop().destroy();
        idle();
    }
}
