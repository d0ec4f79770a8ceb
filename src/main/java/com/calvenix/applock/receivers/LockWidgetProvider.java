/*
 * Draws the widget from pref_key_lock_status and handles taps on it. A tap while locking is off
 * stores the on status, starts the monitor and redraws. A tap while locking is on only requests
 * the lock screen. An AppUtils.ACTION_WIDGET_TOGGLE broadcast from elsewhere just redraws, which
 * keeps the icon in step with changes made inside the app.
 */
package com.calvenix.applock.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.MonitorService;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

/**
 * Home-screen widget switching locking on and off. Turning it off goes through the lock screen
 * ("ammy.android.widgetswitch"); it is also an entrance into the app while the icon is hidden.
 */
public class LockWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_TOGGLE = "com.calvenix.applock.intent.action.widget_toggle";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super keeps the standard widget dispatch, so onUpdate still runs for the
        // system's update broadcasts.
        super.onReceive(context, intent);
        if (AppUtils.ACTION_WIDGET_TOGGLE.equals(intent.getAction())) update(context);
        if (!ACTION_TOGGLE.equals(intent.getAction())) return;
        PreferenceStore prefs = new PreferenceStore(context);
        prefs.putValue(R.string.pref_key_widget_had_tried, true);
        prefs.commit();
        // Nothing is written to pref_key_lock_status in this branch, so the status stays on unless
        // the lock screen changes it.
        if (prefs.getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status)) {
            LockService.showLockFor(context, "ammy.android.widgetswitch");
        } else {
            prefs.put(R.string.pref_key_lock_status, true).apply();
            MonitorService.startLockService(context);
            update(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        update(context);
    }

    /** Redraws every widget from pref_key_lock_status. */
    public static void update(Context context) {
        boolean on = new PreferenceStore(context).getBoolean(R.string.pref_key_lock_status, R.bool.pref_def_lock_status);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lock_switch);
        views.setImageViewResource(R.id.widget_switch, on ? R.drawable.ic_widget_on : R.drawable.ic_widget_off);
        Intent toggle = new Intent(context, LockWidgetProvider.class).setAction(ACTION_TOGGLE);
        // Request code 0 with a fixed action means every redraw targets the same PendingIntent
        // rather than adding new ones.
        views.setOnClickPendingIntent(R.id.widget_switch, PendingIntent.getBroadcast(context, 0, toggle, AppUtils.getPendingIntentFlags()));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName refreshes every placed instance at once, which is why the ids
        // passed to onUpdate go unused.
        manager.updateAppWidget(new ComponentName(context, LockWidgetProvider.class), views);
    }
}
