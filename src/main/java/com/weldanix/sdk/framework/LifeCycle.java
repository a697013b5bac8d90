/*
 * Fans each event of the Unity activity out to the plug-ins that registered for it. One shared
 * instance, made on first use, holds the listener list. Events reach listeners in the order they
 * were added.
 */
package com.weldanix.sdk.framework;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each event of the Unity activity on to every added ILifeCycle.
 */
public class LifeCycle {
    private static LifeCycle _instance;
    private final List<ILifeCycle> _listeners = new ArrayList<>();

    public static LifeCycle getInstance() {
        if (_instance == null)
            _instance = new LifeCycle();
        return _instance;
    }

    public void add(ILifeCycle listener) {
        // Adding the same listener twice keeps one entry, so it still gets each event once.
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void onPause(Activity activity) {
        // Loops over a copy, so a listener that calls add during dispatch causes no
        // ConcurrentModificationException; a listener added this way gets events from the next
        // call on.
        for (ILifeCycle listener : new ArrayList<>(_listeners))
            listener.onPause(activity);
    }

    public void onResume(Activity activity) {
        for (ILifeCycle listener : new ArrayList<>(_listeners))
            listener.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        for (ILifeCycle listener : new ArrayList<>(_listeners))
            listener.onDestroy(activity);
    }

    public void onBackPressed() {
        for (ILifeCycle listener : new ArrayList<>(_listeners))
            listener.onBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ILifeCycle listener : new ArrayList<>(_listeners))
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
