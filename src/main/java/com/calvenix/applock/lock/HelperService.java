/*
 * Builds the app's ongoing "locked" notification and runs a short-lived foreground service.
 * buildNotification returns a notification for callers to post, with its priority picked from a
 * stored preference. startNotificationService launches this service through startForegroundService
 * with a notification id in an extra. onStartCommand then builds its own copy of the same
 * notification, posts it under that id via startForeground, removes it and stops. Both paths
 * register the same "channel01" channel on Android O and later before building.
 */
package com.calvenix.applock.lock;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.MainActivity;
import app.prefs.PreferenceStore;

public class HelperService extends Service {

    @SuppressLint("InlinedApi")
    public static Notification buildNotification(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        // A true preference gives PRIORITY_DEFAULT and false gives PRIORITY_MIN; on O and later
        // the channel importance set below governs instead of this priority.
        int priority = store.getBoolean(R.string.pref_key_show_notification_icon, R.bool.pref_def_show_notification_icon)
                ? Notification.PRIORITY_DEFAULT
                : Notification.PRIORITY_MIN;
        // Tapping the notification opens MainActivity; request code 0 with the same Intent makes
        // every call match one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), app.prefs.AppUtils.getPendingIntentFlags());
        String title = context.getString(R.string.application_name);
        String body = context.getString(R.string.notification_state_locked);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel01");
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setSound((Uri) null);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setPriority(priority);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id does not change the importance it was
            // first given, so IMPORTANCE_MIN takes effect only on first creation.
            NotificationChannel channel = new NotificationChannel("channel01", title, NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(body);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            builder.setChannelId("channel01");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If getSystemService returns null, no channel is created but the notification is
            // still built and returned.
            if (manager != null) manager.createNotificationChannel(channel);
        }
        return builder.build();
    }

    public static void startNotificationService(Context context, int notificationId) {
        Intent intent = new Intent(context, HelperService.class);
        // The id travels as an extra so that onStartCommand can post the notification under it.
        intent.putExtra("com.calvenix.applock.intent.extra.notification_id", notificationId);
        // A service started with startForegroundService must call startForeground shortly
        // afterwards, which onStartCommand does.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Briefly enters the foreground with the given notification id and stops again right away.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no id to read, so the method returns without entering the
        // foreground.
        if (intent == null) return Service.START_NOT_STICKY;
        // If the extra is missing, the fixed id 84235978 is used.
        int id = intent.getIntExtra("com.calvenix.applock.intent.extra.notification_id", 84235978);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), app.prefs.AppUtils.getPendingIntentFlags());
        String title = getString(R.string.application_name);
        String body = getString(R.string.notification_state_locked);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel01");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel01", title, NotificationManager.IMPORTANCE_MIN);
            channel.setDescription(body);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            builder.setChannelId("channel01");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.createNotificationChannel(channel);
        }
        // stopForeground(true) then removes the notification just posted, and stopSelf ends the
        // service, so nothing is left running.
        startForeground(id, builder.build());
        stopForeground(true);
        stopSelf();
        // With START_NOT_STICKY the system does not recreate the service if it is killed.
        return Service.START_NOT_STICKY;
    }

}
