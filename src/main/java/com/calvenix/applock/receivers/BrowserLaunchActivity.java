/*
 * Records pref_key_browser_launch_had_tried, then hands over to MainActivity and closes itself
 * straight away.
 */
package com.calvenix.applock.receivers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.MainActivity;

import app.prefs.PreferenceStore;

/**
 * The browser entrance: opening the address hide_icon_message_from_browser_web_address in a
 * browser starts this app, also while its launcher icon is hidden.
 */
public class BrowserLaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore prefs = new PreferenceStore(this);
        prefs.putValue(R.string.pref_key_browser_launch_had_tried, true);
        prefs.commit();
        // The NEW_TASK flag lets MainActivity start in its own task, and finish() leaves no blank
        // screen behind in the browser's task.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
