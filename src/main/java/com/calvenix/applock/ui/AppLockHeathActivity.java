/*
 * Shows a status screen that checks four protections and lets the user fix each one: overlay
 * drawing, usage-stats access, a recovery email and device admin. updateStatus reads each state
 * and swaps a confirmation row with its action button, then shows a count such as "3/4". It reruns
 * in onCreate, onResume, onNewIntent and after the device-admin result. The overlay and
 * usage-access flows open the matching Settings screen, then poll every 200 ms on one shared
 * Handler and counter. When access is granted or about three minutes pass, they bring this
 * activity back to the front. Before opening Settings, each flow calls pauseLockFor on the bound
 * MonitorService, and resumeLockFor is called afterwards.
 */
package com.calvenix.applock.ui;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.MonitorService;

import admin.DeviceAdminUtil;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

public class AppLockHeathActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Preference store created in onCreate; it supplies the recovery email and records whether the
	 * advanced-protection dialog was declined.
	 */
	private PreferenceStore preferences;
	/**
	 * Bound to MonitorService in onCreate and cleared in onDestroy; its service stays null until
	 * the connection completes.
	 */
	private com.calvenix.applock.lock.SafeServiceConnection monitorController;

	private LinearLayout rootView;
	private Toolbar toolbar;
	private TextView statusText;
	private Activity activity;

	private LinearLayoutCompat adminLayout;
	private AppCompatButton adminButton;
	private LinearLayoutCompat usageLayout;
	private AppCompatButton usageButton;
	private LinearLayoutCompat drawingLayout;
	private AppCompatButton drawingButton;

	private LinearLayoutCompat emailLayout;
	private AppCompatButton emailButton;

	private TextView emailText;

	/**
	 * Passes the package to notifyPackageChanged on the connected service. It does nothing if the
	 * controller is already cleared or the service is not yet connected.
	 */
	private void resumeLockFor(String packageName) {
		if (monitorController != null && monitorController.getService() != null) {
			monitorController.getService().notifyPackageChanged(packageName);
		}
	}

	/**
	 * Forwards through notifyPackageResumed before Settings is opened. Like resumeLockFor, it is a
	 * no-op while the service is not yet connected.
	 */
	private void pauseLockFor(String packageName) {
		if (monitorController.getService() != null) {
			monitorController.getService().notifyPackageResumed(packageName);
		}
	}

	/**
	 * Each of the four checks adds one to securedSize when it passes. INVISIBLE rather than GONE
	 * keeps the layout from shifting when a row flips. For example, with overlay and usage granted
	 * but no email and no admin, the text reads "2/4".
	 */
	private void updateStatus() {
		int securedSize = 0;

		if (AppUtils.canDrawOverlaysSafe(activity)) {
			drawingLayout.setVisibility(View.VISIBLE);
			drawingButton.setVisibility(View.INVISIBLE);
			securedSize++;
		} else {
			drawingLayout.setVisibility(View.INVISIBLE);
			drawingButton.setVisibility(View.VISIBLE);
		}

		if (AppUtils.hasUsageStatsAccess(activity)) {
			usageLayout.setVisibility(View.VISIBLE);
			usageButton.setVisibility(View.INVISIBLE);
			securedSize++;
		} else {
			usageLayout.setVisibility(View.INVISIBLE);
			usageButton.setVisibility(View.VISIBLE);
		}

		String email = preferences.getString(R.string.pref_key_authetication_email);
		if (!TextUtils.isEmpty(email)) {
			emailLayout.setVisibility(View.VISIBLE);
			emailText.setText(email);
			emailButton.setVisibility(View.INVISIBLE);
			securedSize++;
		} else {
			emailLayout.setVisibility(View.INVISIBLE);
			emailButton.setVisibility(View.VISIBLE);
		}

		if (DeviceAdminUtil.isAdminActive()) {
			adminLayout.setVisibility(View.VISIBLE);
			adminButton.setVisibility(View.INVISIBLE);
			securedSize++;
		} else {
			adminLayout.setVisibility(View.INVISIBLE);
			adminButton.setVisibility(View.VISIBLE);
		}

		statusText.setText((securedSize) + "/" + 4);
	}

	public void openUsageAccess () {
		// Usage-access settings only exist from Lollipop on, so older devices get no action and no
		// polling.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		try {
			pauseLockFor("com.android.settings");
			startActivity(intent);
			final Handler handler = pollHandler;
			// pollCount and pollHandler are shared with openOverlayPermission, so starting either
			// flow restarts the counter for both.
			pollCount = 0;
			// Three minutes counted in 200 ms polls: 900.
			final long maxPolls = 1000 * 60 * 3 / 200;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The counter is incremented before the check here, so polling stops after the
					// 901st run, roughly three minutes.
					pollCount ++;
					boolean isGranted = false;
					try {
						isGranted = AppUtils.hasUsageStatsAccessOrThrow(activity);
					} catch (Exception e) {
						e.printStackTrace();
						handler.removeCallbacks(this);
						return ;
					}
					if (pollCount > maxPolls || isGranted) {
						// finish
						if (activity != null) {
							AppLockHeathActivity.this.resumeLockFor("com.android.settings");
							// REORDER_TO_FRONT brings the existing instance forward, which
							// delivers onNewIntent and refreshes the status.
							Intent intentBringToFront = new Intent(activity, AppLockHeathActivity.class);
							intentBringToFront.putExtra(MainActivity.EXTRA_SHOW_LOCK_SCREEN, false);
							intentBringToFront.putExtra(MainActivity.EXTRA_GRANT_PERMISSION_MODE, 1);
							intentBringToFront.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intentBringToFront);
						}
						handler.removeCallbacks(this);
					} else {
						// send handler later
						handler.postDelayed(this, 200);
					}
				}
			}, 200);
			return ;
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Package-private counter of polls in the current grant flow, reset to 0 at the start of each
	 * flow.
	 */
	int pollCount = 0;
	/**
	 * Handler created on the main thread, so poll runnables run on the UI thread. onDestroy clears
	 * it.
	 */
	private final Handler pollHandler = new Handler();

	public void openOverlayPermission() 
	{
		// Unlike openUsageAccess, polling starts even if Settings could not be opened. Without a
		// grant, it then runs the full three minutes before bringing this screen forward.
		try {
			pauseLockFor("com.android.settings");
			final Intent intent = new Intent(
					Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		final Handler handler = pollHandler;
		pollCount = 0;
		final long maxPolls = 1000 * 60 * 3 / 200;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isGranted = false;
				try {
					isGranted = AppUtils.canDrawOverlays(activity);
				} catch (Exception e) {
					e.printStackTrace();
					handler.removeCallbacks(this);
					return ;
				}
				// The counter is incremented after the check here, the reverse of openUsageAccess;
				// the stop point is the same, pollCount above 900.
				pollCount ++;
				if (pollCount > maxPolls || isGranted) 
				{
					// finish
					if (activity != null) {
						AppLockHeathActivity.this.resumeLockFor("com.android.settings");
						Intent intentBringToFront = new Intent(activity, AppLockHeathActivity.class);
						intentBringToFront.putExtra(MainActivity.EXTRA_SHOW_LOCK_SCREEN, false);
						intentBringToFront.putExtra(MainActivity.EXTRA_GRANT_PERMISSION_MODE, 1);
						intentBringToFront.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intentBringToFront);
					}
					handler.removeCallbacks(this);
				} else {
					// send handler later
					handler.postDelayed(this, 200);
				}
			}
		}, 200);
	}
	
	/**
	 * Request code 9 ties this call to the branch in onActivityResult that refreshes status and
	 * resumes the lock. On Android 13 and later, a different explanation string is shown in the
	 * system prompt.
	 */
	public void requestDeviceAdmin() {
		pauseLockFor("com.android.settings");
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminUtil.getAdminComponent());
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, (AppUtils.isAtLeastAndroid13() ? getResources().getString(R.string.dialog_advanced_protection_des) : getResources().getString(R.string.notice_device_admin_desc)));
		startActivityForResult(intent, 9);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9)
        {
            // The result code is ignored; the actual admin state is read back instead.
            boolean isActive = DeviceAdminUtil.isAdminActive();

			Log.e("AppLockDebug", "DeviceAdminUtil.DEVICE_ADMIN_REQUEST  = " + isActive);

			// The info dialog and status refresh run only when admin became active; a declined
			// prompt leaves the screen as it was.
			if(isActive) {
				AppDialogs.createDeviceAdminInfoDialog(activity).show();
				updateStatus();
			}
        }
        // Resuming is done on every result for code 9, granted or not, to match the pause in
        // requestDeviceAdmin.
        if (requestCode == 9) {
        	resumeLockFor("com.android.settings");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applock_heath);
		this.activity = this;
		preferences = new PreferenceStore(this);


		toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.locker_head_text_color));
		toolbar.setNavigationIcon(R.drawable.ic_ab_back);

		// Any failure to install the toolbar as action bar is swallowed, so the screen still opens
		// without it.
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable e) {
		}

		rootView = (LinearLayout) findViewById(R.id.root_view);
		TextView text = (TextView) findViewById(R.id.txt_notice);
		statusText = (TextView) findViewById(R.id.txtStatus);
		
		ImageView img = (ImageView) findViewById(R.id.arrow);
		// The arrow and notice views may be absent from this layout, so both are null-checked. The
		// buttons and layouts below are not.
		if (img != null) {
			img.setVisibility(View.GONE);
		}
		if (text != null) {
			text.setText(R.string.applock_status);
		}
		
		adminLayout = (LinearLayoutCompat) findViewById(R.id.viewAdminPermit);
		adminButton = (AppCompatButton) findViewById(R.id.btnAdminActive);
		adminButton.setOnClickListener(this);
		
		usageLayout = (LinearLayoutCompat) findViewById(R.id.viewUsagePermit);
		usageButton = (AppCompatButton) findViewById(R.id.btnUsages);
		usageButton.setOnClickListener(this);
		
		drawingLayout = (LinearLayoutCompat) findViewById(R.id.viewDrawingPermit);
		drawingButton = (AppCompatButton) findViewById(R.id.btnDrawing);
		drawingButton.setOnClickListener(this);
		
		emailLayout = (LinearLayoutCompat) findViewById(R.id.viewEmailSetted);
		emailLayout.setOnClickListener(this);
		emailText = (TextView) findViewById(R.id.txtEmailStore);
		emailButton = (AppCompatButton) findViewById(R.id.btnSetEmail);
		emailButton.setOnClickListener(this);
		
		// Status is shown before the service binds, because none of the four checks needs the
		// service.
		updateStatus();
		Intent intent = new Intent(this, MonitorService.class);
		monitorController = new com.calvenix.applock.lock.SafeServiceConnection();
		monitorController.bind(activity, intent);

	}

	protected void onDestroy() {
		super.onDestroy();
		// A pending poll would outlive this screen and reach resumeLockFor after the unbind.
		pollHandler.removeCallbacksAndMessages(null);
		try {
			if(monitorController != null) {
				// Set to null after unbinding so that resumeLockFor's null check skips any later
				// call.
				monitorController.unbind(activity);
				monitorController = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached when a poll brings this activity to the front. The extras it carries are not read
	 * here, only the status is refreshed.
	 */
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		updateStatus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog's negative button stores that the recommendation was shown. The positive
		// button starts the device-admin request.
		case R.id.btnAdminActive: 
        {
            if (activity != null) {
                AppDialogs.createAdvancedProtectionDialog(activity, new AppDialogs.DialogCallback() {
                    @Override
                    public void onNegative() {
                        preferences.put(R.string.pref_key_is_showed_recommend_advanced_protection, true).apply();
                    }

                    @Override
                    public void onPositive() {
                        requestDeviceAdmin();
                    }
                }, false).show();
            }
            break;
        }
		case R.id.btnSetEmail: 
		case R.id.viewEmailSetted:
		{
			// Request code 500 has no branch in onActivityResult. The email row is refreshed by
			// onResume on return.
			Intent emailIntent = new Intent(activity, ForgotPasswordActivity.class);
			startActivityForResult(emailIntent, 500);
			break;
		}
		case R.id.btnDrawing: {
			openOverlayPermission();
            break;
		}
		case R.id.btnUsages: {
			openUsageAccess();
            break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up permissions the user granted in Settings outside the
		// polling flows.
		updateStatus();
	}
}
