/*
 * Shows the OPPO guide layout, and its one button opens this app's page in the system settings.
 */
package com.calvenix.applock.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenix.applock.R;

/**
 * Guide for OPPO phones: how to keep the lock running (auto start, no battery limits), with a
 * button to this app's system settings page.
 */
public class ConfigForOPPOActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_for_oppo);
		findViewById(R.id.btn_open_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package: URI built from this app's own name selects its details page rather
				// than the general app list.
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + getPackageName())));
			}
		});
	}
}
