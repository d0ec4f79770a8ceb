/*
 * Gives theme tests the lock screen's background ImageView by showing a real lock over this app.
 * It routes MonitorService binds to a built service, stores the password 1234 and asks LockService
 * to show the lock for the app's own package. The start intent that call queued is then replayed
 * into a service built and started by hand. After idling the main looper, it searches every window
 * for the background id and returns the first match, or null when none has it.
 */
package com.calvenix.applock.ui.themes;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.MonitorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.prefs.PreferenceStore;

/** Test helper: shows LockService's lock screen over this app and finds its background view. */
public class LockScreenOverlay {

	public static ImageView background(Context context) {
		// LockService binds MonitorService; the bound (not started) service answers.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, MonitorService.class),
				Robolectric.buildService(MonitorService.class).get().onBind(null));
		new PreferenceStore(context).put(R.string.pref_key_password, "1234").apply();
		LockService.showLockFor(context, context.getPackageName());
		// The intent is taken from the started-service queue and passed to buildService by hand.
		Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		LockService service = Robolectric.buildService(LockService.class, show).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		for (View window : windows.getViews()) {
			if (window.findViewById(R.id.lock_iv_background) != null) return window.findViewById(R.id.lock_iv_background);
		}
		return null;
	}
}
