package com.weldanix.sdk.framework;

import android.app.Activity;

/**
 * Base of every plug-in that wants the Unity activity's events. LifeCycle calls these; a subclass
 * overrides only the ones it needs.
 */
public abstract class ILifeCycle {
    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onBackPressed() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
