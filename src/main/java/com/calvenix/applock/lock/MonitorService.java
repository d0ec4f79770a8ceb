/*
 * Runs an Android foreground service that polls every 150 ms for the package in the foreground and
 * reports each change to a LockListener, here a LockManager. The lookup depends on the OS level:
 * the top running task below Lollipop, running processes or usage stats on API 21, and usage
 * events on later versions. Screen on/off and system-dialog-close broadcasts pause, resume or
 * adjust locking through the same listener. startMonitoring must run before any polling, since it
 * creates the handler, the poll task and the system service handles. Static helpers send start,
 * restart or stop actions, and onDestroy starts the service again unless a stop was requested
 * first.
 */
package com.calvenix.applock.lock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvenix.applock.R;
import com.calvenix.applock.receivers.MyAccessibilityService;

import app.applist.AppListAdapter;
import app.lock.LockListener;
import app.lock.LockManager;
import app.lock.NotificationHelper;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

import java.util.List;
import java.util.TreeMap;

public class MonitorService extends Service {
	private static final String TAG = MonitorService.class.getSimpleName();
	/**
	 * Last package reported to the listener; it suppresses repeat reports and is cleared on screen
	 * off, so the first poll after screen on reports again.
	 */
	private String lastPackage = null;
	private ActivityManager activityManager;
	private UsageStatsManager usageStatsManager;
	private Handler handler;
	private PollTask pollTask;
	private LockListener listener;
	private ScreenReceiver screenReceiver;
	private boolean receiverRegistered = false;
	private MyAccessibilityService accessibilityService;
	private PreferenceStore preferences;
	private Context appContext;
	private boolean showNotification;
	/**
	 * Set before stopSelf so that onDestroy broadcasts "stopped" instead of starting the service
	 * again; onDestroy resets it.
	 */
	private boolean stopRequested;
	/**
	 * One reusable Event that getNextEvent fills on each step; it stays null below Lollipop, which
	 * makes both event lookups return null.
	 */
	private UsageEvents.Event usageEvent;
	/**
	 * Starts true so the first event query looks back a full day; the event walkers set it false
	 * after finding a MOVE_TO_FOREGROUND event, and later queries then look back only queryWindow.
	 */
	private boolean useDayWindow = true;
	private static long queryWindow = 10 * 1000;
	Toast toast;

	static String getTag() {
		return TAG;
	}

	/**
	 * Returns the package with the newest last-used time among daily usage stats, keyed in a
	 * TreeMap so lastKey is the newest; on equal times the later entry overwrites the earlier. It
	 * returns null when the manager is missing, no stats come back or only "android" entries
	 * exist.
	 */
	private String getLastUsedPackage() {
		long end = System.currentTimeMillis();
		// With useDayWindow true, start is now minus 86,400,000 ms; otherwise it is now minus
		// 10,000 ms. The query end also runs 10,000 ms past now.
		long start = end - (useDayWindow ? 24 * 60 * 60 * 1000 : queryWindow);

		if (usageStatsManager != null) {
			List<UsageStats> stats = usageStatsManager.queryUsageStats(
					UsageStatsManager.INTERVAL_DAILY, start, end + queryWindow);
			if ((stats != null) && (stats.size() > 0)) {
				TreeMap<Long, UsageStats> statsSortedMap = new TreeMap<>();
				for (UsageStats usageStats : stats) {
					if (!"android".equals(usageStats.getPackageName())) {
						statsSortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					}
				}

				if (!statsSortedMap.isEmpty()) {
					return statsSortedMap.get(statsSortedMap.lastKey()).getPackageName();
				}
			}
		}
		return null;
	}

	/**
	 * Walks every event in the window and keeps the package of the last MOVE_TO_FOREGROUND event,
	 * or null if there is none. An exception is logged and the value found so far is returned.
	 */
	private String getPackageFromEvents() {
		long end = System.currentTimeMillis();
		String foregroundPackage = null;
		long start=0;
		try {
			start = end - (useDayWindow ? 24 * 60 * 60 * 1000 : queryWindow);

			if(usageStatsManager!=null&&usageEvent!=null) {
				UsageEvents usageEvents = usageStatsManager.queryEvents(start, end + queryWindow);
				while (usageEvents.getNextEvent(usageEvent)) {
					if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
						foregroundPackage = usageEvent.getPackageName();
						useDayWindow = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foregroundPackage;
	}

	/**
	 * Like getPackageFromEvents, but a MOVE_TO_BACKGROUND event for the current candidate clears
	 * it. So if the last foreground app went to the background with nothing newer, the result is
	 * null. A query with no events at all falls back to getLastUsedPackage.
	 */
	private String getPackageFromEventsOrStats(){
		long end = System.currentTimeMillis();
		String foregroundPackage = null;
		long start;
		try {
			start = end - (useDayWindow ? 24 * 60 * 60 * 1000 : queryWindow);
			if(usageStatsManager!=null&&usageEvent!=null) {
				UsageEvents usageEvents = usageStatsManager.queryEvents(start, end + queryWindow);

				if (usageEvents.hasNextEvent()) {
					while (usageEvents.getNextEvent(usageEvent)) {
						if (usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
							foregroundPackage = usageEvent.getPackageName();
							useDayWindow = false;
						}
						switch (usageEvent.getEventType()) {
							case UsageEvents.Event.MOVE_TO_FOREGROUND:
								foregroundPackage = usageEvent.getPackageName();
								break;
							case UsageEvents.Event.MOVE_TO_BACKGROUND:
								if (usageEvent.getPackageName().equals(foregroundPackage))
									foregroundPackage = null;
								break;
						}
					}
				} else {
					foregroundPackage = getLastUsedPackage();
				}
			}
		} catch( Exception e){e.printStackTrace();}

		return foregroundPackage;
	}
	public String getForegroundPackage() {
		String foregroundPackage = null;
		// Covers API 21 only: at least LOLLIPOP and below LOLLIPOP_MR1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP&&Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP_MR1) {
			if(AppUtils.hasUsageStatsAccess(this)) {
				foregroundPackage = getLastUsedPackage();
			}
			else
			{
				List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo runningApp : appList) {
					String[] activeApp = runningApp.pkgList;
					// Takes the first process that holds exactly one package, has reason code 0
					// and has foreground importance.
					if ((activeApp.length == 1) && (runningApp.importanceReasonCode == 0) && (runningApp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
						foregroundPackage = activeApp[0];
						break;
					}
				}
			}
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Reads the top activity of the most recent task; an empty list or other exception
				// is logged and null is returned.
				foregroundPackage = activityManager.getRunningTasks(1)
						.get(0).topActivity.getPackageName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// API 22 through 30 use the plain event walk; above 30 the walk also tracks background
			// moves and has a stats fallback.
			if( Build.VERSION.SDK_INT<=Build.VERSION_CODES.R)
				foregroundPackage = getPackageFromEvents();
			else
				foregroundPackage = getPackageFromEventsOrStats();
		}
		return foregroundPackage;
	}

	/**
	 * Returns false without setting anything up when the accessibility check is true; otherwise it
	 * builds all polling state and posts the first poll.
	 */
	private boolean startMonitoring() {
		boolean isAccessibilityServiceOn = isAccessibilityServiceOn();
		if(isAccessibilityServiceOn){
			return false;
		}
		preferences = new PreferenceStore(appContext);
		showNotification = preferences.getBoolean(R.string.pref_key_show_notification,
				R.bool.pref_def_show_notification);

		// Displays the "Monitoring" notification
		Notification notification = NotificationHelper.createNotification(appContext);
		// The same notification id is used by hideForegroundNotification to dismiss it.
		startForeground(84235978, notification);
		
		if (!showNotification) {
			// The notification is dismissed only below Android O when the preference turns it off;
			// from O on it stays shown.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				hideForegroundNotification();
			}
		}
		// The no-argument Handler binds to the calling thread's Looper; from onCreate that is the
		// main thread, so each PollTask run happens there.
		handler = new Handler();
		pollTask = new PollTask();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
			usageEvent=new UsageEvents.Event();
		}
		listener = new LockManager(this, preferences);

		// Local broadcast telling in-app listeners that monitoring started.
		Intent serviceStartIntent = new Intent(
				"com.calvenix.applock.intent.action.service_started");
		serviceStartIntent.addCategory("com.calvenix.applock.intent.category.service_start_stop_event");
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(
				serviceStartIntent);
		schedulePolling();
		return true;
	}

	private boolean isAccessibilityServiceOn() {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = MonitorService.this;

		toast = new Toast(appContext);
		// The screen receiver is registered only when monitoring started; receiverRegistered tells
		// onDestroy whether to unregister it.
		boolean isMonitoringEnabled = startMonitoring();
		if (isMonitoringEnabled) {
			receiverRegistered = true;

			// Screen receiver
			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// ACTION_CLOSE_SYSTEM_DIALOGS is added only from Pie on, so the reason handling in
			// ScreenReceiver runs only there.
			if (AppUtils.isAtLeastPie()) {
				filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			}

			registerReceiver(screenReceiver, filter);
		}
		Log.d(TAG,"OnCreate Service");
	}
	
	protected void clearLastPackage() {
		lastPackage = null;
	}

	protected void pauseMonitoring() {
		// Clearing lastPackage first means the app in front at screen on is reported again even if
		// it did not change.
		clearLastPackage();
		cancelPolling();
		if (listener != null) {
			listener.onScreenOff();
		}
	}

	@SuppressWarnings("deprecation")
	protected void resumeMonitoring() {
		schedulePolling();
		if (listener != null) {
			listener.onScreenOn();
		}
	}

	protected void hideForegroundNotification() {
		NotificationHelper.dismissNotification(this, 84235978);
	}

	@SuppressWarnings("deprecation")
	protected final void schedulePolling() {
		// Requires handler and pollTask from startMonitoring; each run of the task posts the next
		// one.
		handler.post(pollTask);
	}

	@SuppressWarnings("deprecation")
	protected final void cancelPolling() {
		if (handler != null) {
			if (pollTask != null) {
				handler.removeCallbacks(pollTask);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelPolling();

		try {
			if (receiverRegistered) {
				unregisterReceiver(screenReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "onDestroy() mAllowDestroy" + stopRequested);
		// Unless a stop action set stopRequested, the service asks to be started again with the
		// start action.
		if (!stopRequested) {
			startLockService(this);
		} else {
			Intent serviceBroadcastIntent = new Intent("com.calvenix.applock.intent.action.service_stopped");
			serviceBroadcastIntent.addCategory("com.calvenix.applock.intent.category.service_start_stop_event");
			LocalBroadcastManager.getInstance(this).sendBroadcast(serviceBroadcastIntent);
		}

		stopRequested = false;
		
		if ((accessibilityService != null)) {
			accessibilityService = null;
		}

		if (listener != null) {
			listener = null;
		}
		
		if (screenReceiver != null) {
			screenReceiver = null;
		}
		
		if (handler != null) {
			handler.removeCallbacks(pollTask);
			handler = null;
		}
		
		if (pollTask != null) {
			pollTask = null;
		}
		
		if (preferences != null) {
			preferences = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A service launched through startForegroundService must call startForeground soon, so
		// every start command does this before anything else.
		Notification notification = NotificationHelper.createNotification(appContext);
		startForeground(84235978, notification);
		// If accessibility service is enabled, then we stop the polling service
		boolean restarted = stopSelfAndRestartAccessibility();
		if (restarted) {
			return START_STICKY;
		}
		
		if (intent != null) {
			if ("com.calvenix.applock.intent.action.restart_lock_service".equals(intent
					.getAction())) {
				// Rebuilds the preferences, handler, poll task and listener, and posts polling
				// again.
				startMonitoring();
			} else if ("com.calvenix.applock.intent.action.start_lock_service".equals(intent
					.getAction())) {

			} else if ("com.calvenix.applock.intent.action.stop_lock_service".equals(intent
					.getAction())) {
				// stopRequested goes first so that onDestroy, which runs after stopSelf, sends the
				// stopped broadcast instead of restarting.
				stopRequested = true;
				stopForeground(true);
				stopSelf();
			}
		}

		return START_STICKY;
	}

	/**
	 * When the accessibility check is true, restarts the accessibility service instance if one
	 * exists and stops this service as a requested stop; it returns whether it did so.
	 */
	private boolean stopSelfAndRestartAccessibility() {
		boolean isAccessibilityEnabled = isAccessibilityServiceOn();

		if (!isAccessibilityEnabled) {
			return false;
		}

		Log.d(TAG, "stopSelfNRestartAccessibilityService()");
		Log.d(TAG, "isAccessibilitySettingsOn()");

		accessibilityService = MyAccessibilityService.getInstance();
		if (accessibilityService != null) {
			accessibilityService.restart();
		}
		
		stopRequested = true;
		stopForeground(true);
		stopSelf();
		return true;
	}

	private class PollTask implements Runnable {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			String foregroundPackage = getForegroundPackage();
			// From R on, while this app is in front, the previous package is kept unless it is
			// empty, is contained in "com.android.settings" or is in the installer list.
			if (AppUtils.isAtLeastR()){

				if (!TextUtils.isEmpty(lastPackage) && !"com.android.settings".contains(lastPackage) && !AppListAdapter.packageInstallerPackages.contains(lastPackage) &&
						getPackageName().equals(foregroundPackage)) {
					foregroundPackage = lastPackage;
				}
			} else if (AppUtils.isAtLeastMarshmallow()) {
				// From Marshmallow through Q, this app being in front always maps back to the
				// previous package.
				if (getPackageName().equals(foregroundPackage)) {
					foregroundPackage = lastPackage;
				}
			}

			// Example: lastPackage "a" and a poll seeing "b" calls onAppChanged("a", "b") and
			// stores "b"; the next poll seeing "b" does nothing. A null result never changes
			// lastPackage.
			if (foregroundPackage != null
					&& !foregroundPackage.equals(lastPackage)) {
				if (listener != null) {
					listener.onAppChanged(lastPackage, foregroundPackage);
				}
				
				lastPackage = foregroundPackage;
			}
			// Reposts itself, so polling continues every 150 ms until cancelPolling removes it.
			handler.postDelayed(pollTask, 150);
		}
	}
	
	private final class ScreenReceiver extends BroadcastReceiver {
	    final String reasonKey = "reason";
	    final String globalActionsReason = "globalactions";
	    final String recentAppsReason = "recentapps";
	    final String homeKeyReason = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				resumeMonitoring();
			}

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				pauseMonitoring();
			}

			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// Only the "recentapps" and "homekey" reasons act: the first locks the system UI
				// and the second unlocks it.
				String reason = intent.getStringExtra(reasonKey);
				if (!TextUtils.isEmpty(reason)) {
					Log.e(getTag(), "action:" + intent.getAction() + ",reason:" + reason);
					if (reason.equals(recentAppsReason)) {
						// Recent apps button pressed
						if (listener != null) {
							listener.lockSystemUi();
						}
					} else if (reason.equals(homeKeyReason)) {
						// Home button pressed
						if (listener != null) {
							listener.unlockSystemUi();
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the restart action only when the stored lock status is true; start failures are
	 * logged.
	 */
	public static void restartIfLocked(Context ctx) {
		PreferenceStore prefs = new PreferenceStore(ctx);
		boolean isLocked = prefs.getBoolean(R.string.pref_key_lock_status,
				R.bool.pref_def_lock_status);
		if (isLocked) {
			Intent serviceIntent = new Intent(ctx, MonitorService.class);
			serviceIntent
					.setAction("com.calvenix.applock.intent.action.restart_lock_service");
			try {
				ContextCompat.startForegroundService(ctx, serviceIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void startLockService(Context ctx) {
		Intent serviceIntent = new Intent(ctx, MonitorService.class);
		serviceIntent.setAction("com.calvenix.applock.intent.action.start_lock_service");
		try {
			ContextCompat.startForegroundService(ctx, serviceIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stop request goes through startForegroundService too; onStartCommand calls
	 * startForeground before it stops the service.
	 */
	public static void stopLockService(Context ctx) {
		Intent serviceIntent = new Intent(ctx, MonitorService.class);
		serviceIntent.setAction("com.calvenix.applock.intent.action.stop_lock_service");
		try {
			ContextCompat.startForegroundService(ctx, serviceIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to onLockedAppExit; it does nothing before startMonitoring has created the listener
	 * or after onDestroy has cleared it.
	 */
	public void notifyPackageChanged(String foregroundPackage) {
		if (listener != null) {
			listener.onLockedAppExit(foregroundPackage);
		}
	}

	public void notifyPackageResumed(String foregroundPackage) {
		if (listener != null) {
			listener.onAppUnlocked(foregroundPackage);
		}
	}

	/**
	 * Bound clients use this to get the running instance and call its public notify methods.
	 */
	public class LocalBinder extends Binder {
		public MonitorService getService() {
			return MonitorService.this;
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.d("Jordan", "stopSelfNRestartAccessibilityService()");
		// The restart intent has no action, so when the alarm fires, onStartCommand matches none
		// of the action branches.
		Intent restartServiceIntent = new Intent(appContext, MonitorService.class);
		restartServiceIntent.setPackage(getPackageName());

		PendingIntent restartServicePendingIntent = PendingIntent.getService(this, 1, restartServiceIntent, AppUtils.getPendingIntentFlags());
		AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Starts the service again 5 seconds after the task is removed; ELAPSED_REALTIME does not
		// wake a sleeping device.
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000, restartServicePendingIntent);
	}
}
