/*
 * Lets the user disguise the launcher icon as a calculator or clock. It does this by enabling
 * exactly one of three activity-alias components and disabling the others. The chosen type is
 * saved in preferences as ICON_DEFAULT, ICON_CALC or ICON_COMPASS, and that saved value sets the
 * two switches when the screen opens. Tapping a row for an unchecked switch opens a picker dialog.
 * The picker shows the two disguise entries shuffled among labels of installed apps, and only the
 * entry matching the requested type applies it. Tapping a row whose switch is already checked
 * reverts to the default icon.
 */
package com.calvenix.applock.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.applock.R;
import com.calvenix.view.RecyclerViewPlus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.applist.AppItem;
import applist.AppListAdapter;
import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

public class ChangeAppIconActivity extends AppCompatActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private PreferenceStore preferences;

	/**
	 * Package names whose installed labels fill the picker as extra entries; choosing one of them
	 * does nothing.
	 */
	final List fakeAppPackages = Arrays.asList("com.android.vending",
			"com.android.settings", "com.samsung.android.messaging",
			"com.facebook.katana", "com.android.mms", "com.android.contacts",
			"com.google.android.contacts", "com.google.android.gm",
			"com.google.android.apps.photos", "com.google.android.youtube",
			"com.android.gallery", "com.android.email",
			"com.google.android.apps.messaging", "com.google.android.dialer",
			"com.sec.android.gallery3d", "com.sec.android.app.myfiles",
			"com.whatsapp");

	/**
	 * Values stored under pref_key_change_launcher_icon_status and passed between applyIcon,
	 * updateSwitches and createIconDialog.
	 */
	public static int ICON_DEFAULT = 0;
	public static int ICON_CALC = 1;
	public static int ICON_COMPASS = 2;

	private Context context;
	private InputMethodManager inputMethodManager;
	private Toolbar toolbar;

	private LinearLayout calLayout;
	private LinearLayout compassLayout;

	private SwitchCompat calSwitch;
	private SwitchCompat compassSwitch;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_icon_app);
		this.context = this;
		preferences = new PreferenceStore(this);

		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.locker_head_text_color));
		toolbar.setNavigationIcon(R.drawable.ic_ab_back);

		try {
			setSupportActionBar(toolbar);
		} catch (Throwable e) {
		}

		compassLayout = (LinearLayout) findViewById(R.id.layoutCompass);
		compassLayout.setOnClickListener(this);

		calLayout = (LinearLayout) findViewById(R.id.layoutCal);
		calLayout.setOnClickListener(this);

		calSwitch = (SwitchCompat) findViewById(R.id.switch_cal);

		compassSwitch = (SwitchCompat) findViewById(R.id.switch_compass);
		// If nothing is saved yet, ICON_DEFAULT is used and both switches start unchecked.
		updateSwitches(preferences.getInt(R.string.pref_key_change_launcher_icon_status, ICON_DEFAULT));
	}

	/**
	 * Saves the type first, then sets the enabled state of all three aliases, so exactly one
	 * launcher entry stays enabled. DONT_KILL_APP keeps this process running while the launcher
	 * updates. Any other type value changes no component and no preference. The names must match
	 * components declared by this package.
	 */
	private void applyIcon(int iconType) {
		final PackageManager pm = this.getApplicationContext()
				.getPackageManager();
		if (iconType == ICON_DEFAULT) {
			preferences.put(R.string.pref_key_change_launcher_icon_status, ICON_DEFAULT);
			preferences.apply();
			ComponentName activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias.Cal");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

			activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias.Clock");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		} else if (iconType == ICON_CALC) {
			preferences.put(R.string.pref_key_change_launcher_icon_status, ICON_CALC);
			preferences.apply();
			ComponentName activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

			activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias.Cal");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias.Clock");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		} else if (iconType == ICON_COMPASS) {
			preferences.put(R.string.pref_key_change_launcher_icon_status, ICON_COMPASS);
			preferences.apply();
			ComponentName activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

			activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias.Cal");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);

			activity = new ComponentName(context,
					"com.calvenix.applock.MainActivityAlias.Clock");
			pm.setComponentEnabledSetting(activity,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
		updateSwitches(iconType);
	}

	/**
	 * Unchecks the switch, since a switch is only shown checked through updateSwitches after a
	 * pick. When the change was a check, it opens the picker, passing the button's id as the type.
	 */
	private void handleSwitchToggle(CompoundButton buttonView, boolean isChecked) {
		buttonView.setChecked(false);
		if (isChecked) {
			createIconDialog(context, buttonView.getId()).show();
		}
	}

	/**
	 * ICON_COMPASS checks the compass switch, even though the alias it enables is the one named
	 * Clock. Unknown types leave both switches unchanged.
	 */
	private void updateSwitches(int type) {
		Log.d("AppLockDebug", "updateSwitch" + type);
		if (type == ICON_DEFAULT) {
			calSwitch.setChecked(false);
			compassSwitch.setChecked(false);
		} else if (type == ICON_CALC) {
			calSwitch.setChecked(true);
			compassSwitch.setChecked(false);
		} else if (type == ICON_COMPASS) {
			calSwitch.setChecked(false);
			compassSwitch.setChecked(true);
		}
	}

	/**
	 * The context must be an Activity, because it is cast to get the layout inflater. Any type
	 * other than ICON_CALC or ICON_COMPASS gets an empty name in the title.
	 */
	public Dialog createIconDialog(final Context context, final int iconType) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater factory = ((Activity) context).getLayoutInflater();
		final View view = factory.inflate(R.layout.dialog_chang_app_icon, null);
		builder.setView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

		String title = "";
		if (iconType == ICON_CALC) {
			title = context.getResources().getString(R.string.calculator);
		} else if (iconType == ICON_COMPASS) {
			title = context.getResources().getString(R.string.clock);
		}
		tvTitle.setText(String.format(
				context.getResources().getString(R.string.pref_tit_dialog_change_icon), title));

		final RecyclerView recyclerView = (RecyclerViewPlus) view
				.findViewById(R.id.shortcuts_recycler);

		List<AppItem> iconChoices = new ArrayList<AppItem>();
		// These package strings are markers matched in onItemClick, not installed apps.
		AppItem calculator = new AppItem(context.getString(R.string.calculator), "sepber.icon.cal.fake", 0);
		AppItem compass = new AppItem(context.getString(R.string.clock), "sepber.icon.compass.fake", 0);

		iconChoices.add(calculator);
		iconChoices.add(compass);
		for (final String appPackage : (List<String>) this.fakeAppPackages) {
			// Any package whose lookup or label loading throws is left out of the list, so the
			// count of entries depends on what is installed.
			try {
				ApplicationInfo app = AppUtils.getApplicationInfoOrNull(appPackage, context);
				String label = app.loadLabel(context.getPackageManager()).toString();
				AppItem info = new AppItem(label, appPackage, 0);
				iconChoices.add(info);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The order is randomised each time the dialog is built, so the matching entry has no
		// fixed position.
		Collections.shuffle(iconChoices);

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
					}
				});

		final AlertDialog dialog = builder.create();

		final AppListAdapter adapter = new AppListAdapter(
				context, iconChoices);

		adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(AppListAdapter.ViewHolder holder, int position) {
				// Only the marker for the requested type applies an icon and closes the dialog.
				// For example, asking for ICON_CALC and tapping the clock entry or an app label
				// does nothing, and the dialog stays open.
				if (iconType == ICON_CALC && "sepber.icon.cal.fake".equals(adapter.getItem(position).getPackageName())) {
					applyIcon(ICON_CALC);
					updateSwitches(ICON_CALC);
					dialog.dismiss();
				} else if (iconType == ICON_COMPASS && "sepber.icon.compass.fake".equals(adapter.getItem(position).getPackageName())) {
					applyIcon(ICON_COMPASS);
					updateSwitches(ICON_COMPASS);
					dialog.dismiss();
				}
			}
		});
		
		recyclerView.setAdapter(adapter);

		dialog.setCanceledOnTouchOutside(true);
		dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(
							DialogInterface dialog) {
					}
				});
		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// This reads the state after the change: if neither switch is now checked, the icon
		// reverts to default. Otherwise the toggle goes through handleSwitchToggle.
		if(!calSwitch.isChecked() && !compassSwitch.isChecked()) {
			applyIcon(ICON_DEFAULT);
		} else {
			handleSwitchToggle(buttonView, isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutCal: {
			// The checked state of the switch decides the action: unchecked opens the picker for
			// that type, and checked reverts to the default icon.
			if(!calSwitch.isChecked()) {
                createIconDialog(context, ICON_CALC).show();
            } else {
                applyIcon(ICON_DEFAULT);
            }
			break;
		}
		case R.id.layoutCompass: {
            if(!compassSwitch.isChecked()) {
                createIconDialog(context, ICON_COMPASS).show();
            } else {
                applyIcon(ICON_DEFAULT);
            }
			break;
		}
		default:
			break;
		}
	}
}
