/*
 * On creation the activity records its target package and registers itself as the one host in a
 * static weak reference. It subscribes to a local close broadcast, then starts LockService in the
 * foreground with a lock intent that carries its own launch extras. LockService finds it through
 * getHost and attaches its view with getLockWindowParams. A newly created activity replaces the
 * reference, so only the latest one is found.
 */
package com.calvenix.applock.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * The lock screen as an activity, where the code chooses it: no overlay permission, Settings or a
 * package installer on Android R and later, and the manage-space lock. It asks LockService for
 * the lock of its target package; LockService then draws its lock view into this activity's
 * window instead of an overlay. The activity closes when that view goes away.
 */
public class LockServiceActivity extends AppCompatActivity {

    /**
     * The reference is weak so the static field does not keep a destroyed activity alive.
     */
    private static WeakReference<LockServiceActivity> host = new WeakReference<>(null);

    private String targetPackage;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every ACTION_CLOSE_FINGERPRINT_ACTIVITY broadcast closes the activity, whatever
            // package it concerns.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetPackage = getIntent().getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME);
        host = new WeakReference<>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter(LockService.ACTION_CLOSE_FINGERPRINT_ACTIVITY));
        Intent showIntent = LockService.createLockIntent(this, targetPackage);
        // putExtras copies all launch extras on top of the lock intent, so a launch extra with the
        // same key as one set by createLockIntent takes its value.
        showIntent.putExtras(getIntent());
        try {
            ContextCompat.startForegroundService(this, showIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        // The reference is cleared only while it still points to this instance, so a newer
        // activity created before this one was destroyed stays registered.
        if (host.get() == this) {
            host.clear();
        }
        super.onDestroy();
    }

    /** The running lock activity for this package, or null. */
    static LockServiceActivity getHost(String packageName) {
        LockServiceActivity activity = host.get();
        // A finishing activity counts as absent, so no lock view is attached to a closing window.
        // A null package name never matches.
        if (activity == null || activity.isFinishing() || packageName == null || !packageName.equals(activity.targetPackage)) {
            return null;
        }
        return activity;
    }

    /** A focusable full-size window of this activity, so the lock view gets the back key. */
    WindowManager.LayoutParams getLockWindowParams() {
        // Flags 0 leaves the window focusable and touchable. TYPE_APPLICATION windows belong to
        // this activity's window token, which is why this activity's own window manager has to add
        // the view.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                0, PixelFormat.TRANSLUCENT);
    }
}
