/*
 * Adds the settings fragment on first creation and reuses the restored fragment after recreation,
 * then asks for the camera permission whenever it is missing. The permission result is passed on
 * to the fragment by hand so that it can react to the grant.
 */
package com.calvenix.intruder.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import intruder2.IntruderSettingsFragment;

/**
 * Hosts the intruder settings and asks for the camera the intruder photo needs.
 */
public class IntruderSettingActivity extends AppCompatActivity {

    private IntruderSettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding the fragment only when there is no saved state avoids stacking a second fragment
        // over the one restored after recreation.
        if (savedInstanceState == null) {
            fragment = new IntruderSettingsFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            fragment = (IntruderSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The forwarded result carries request code 801, so the fragment can match its own
            // request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 801);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
