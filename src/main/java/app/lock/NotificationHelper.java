/*
 * Builds the ongoing notification for the lock service and asks HelperService to dismiss a
 * notification by id. createNotification lowers the priority when the icon preference is off and
 * opens MainActivity on tap. On Android O and later it also registers the silent, badge-free
 * channel01 channel that the notification is posted to.
 */
package app.lock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.MainActivity;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

/**
 * Abstract and holding only static methods, so callers use it without an instance.
 */
public abstract class NotificationHelper {

    public static Notification createNotification(Context context) {
        int importance = NotificationCompat.PRIORITY_DEFAULT;

        // With the notification-icon preference off, priority drops to PRIORITY_MIN. That setting
        // governs display only before O, where no channel importance applies.
        if (!new PreferenceStore(context).getBoolean(R.string.pref_key_show_notification_icon, R.bool.pref_def_show_notification_icon)) {
            importance = NotificationCompat.PRIORITY_MIN;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), AppUtils.getPendingIntentFlags());
        String title = context.getString(R.string.application_name);
        String text = context.getString(R.string.notification_state_locked);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel01");

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setSound((android.net.Uri) null);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setPriority(importance);
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created at IMPORTANCE_MIN whatever the preference. Creating a channel
            // with an existing id again is allowed and does not reset the user's importance
            // choice.
            NotificationChannel notificationChannel = new NotificationChannel("channel01", title, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setDescription(text);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            builder.setChannelId("channel01");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return builder.build();
    }

    public static void dismissNotification(Context context, int notificationId) {
        // Dismissal is delegated: the id travels as an extra to HelperService, which is started as
        // a foreground service, and any start failure is printed and ignored.
        Intent intent = new Intent(context, com.calvenix.applock.lock.HelperService.class);
        intent.putExtra("com.calvenix.applock.intent.extra.notification_id", notificationId);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
