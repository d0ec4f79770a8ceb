/*
 * Hosts the theme settings preference fragment under a toolbar with an up arrow. On first creation
 * it places a ThemeSettingsFragment tagged "my_preference_fragment" in contentSettings. Nested
 * preference screens open as new fragments pushed on the back stack. Permission results are passed
 * on to every attached fragment.
 */
package com.calvenix.applock.ui.themes;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.calvenix.applock.R;

import theme.ThemeSettingsFragment;

import java.util.List;

public class ThemeSettingsActivity extends AppCompatActivity implements
		PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

	private ActionBar actionBar;
	private Toolbar toolbar;
	private Context context;

	/**
	 * Creates a new ThemeSettingsFragment rooted at the tapped screen's key and adds it on top of
	 * the current one. The transaction goes on the back stack under that key, so back returns to
	 * the parent screen. Returning true tells the preference library the screen was handled.
	 */
	@Override
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller,
			PreferenceScreen prefScreen) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = new ThemeSettingsFragment();
		Bundle args = new Bundle();
		args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT,
				prefScreen.getKey());
		fragment.setArguments(args);
		ft.add(R.id.contentSettings, fragment, prefScreen.getKey());
		ft.addToBackStack(prefScreen.getKey());
		ft.commit();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_animation);
		context = this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.locker_head_text_color));
		toolbar.setNavigationIcon(R.drawable.ic_ab_back);

        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) {

        }

		// getSupportActionBar depends on setSupportActionBar above having succeeded, since
		// actionBar is used without a null check.
		actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {

			// Create the fragment only when the activity is created for the
			// first time. ie. not after orientation changes
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"my_preference_fragment");

			if (fragment == null) {
				fragment = new ThemeSettingsFragment();
			}

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.contentSettings, fragment, "my_preference_fragment");
			ft.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// Up goes through onBackPressed, so it first pops a nested preference screen
				// before it leaves the activity.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] results) {
		super.onRequestPermissionsResult(requestCode, permissions, results);
		// Each fragment gets its own try block, so an exception in one does not stop the others
		// from receiving the result.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				try {
					fragment.onRequestPermissionsResult(requestCode,
							permissions, results);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
