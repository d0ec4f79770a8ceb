package com.calvenix.applock.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calvenix.applock.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.fragments.MoreFragment;
import app.prefs.PreferenceStore;

/** The main screen: the Apps, Vault, Settings and More pages. */
public class MainActivity extends AppCompatActivity {
    public static final String ACTION_FINISH = "com.calvenix.applock.action.FINISH";
    public static final String ACTION_SHOW_LOCK_SCREEN = "show_lock_screen";
    public static final String EXTRA_GRANT_PERMISSION_MODE = "grant_permission_mode";
    public static final String granted = "granted";
    public static final String request_code = "request_code";

    public long activityStartTime;
    private PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new PreferenceStore(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnItemSelectedListener(item -> showPage(item.getItemId()));
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.navigation_apps);
        }
        if (!prefs.getBoolean(R.string.pref_key_is_accept_policy, R.bool.pref_def_is_accept_policy)) {
            showPolicyDialog();
        }
    }

    private boolean showPage(int itemId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, createPage(itemId), String.valueOf(itemId))
                .commitNow();
        return true;
    }

    private Fragment createPage(int itemId) {
        switch (itemId) {
            case R.id.navigation_more:
                return new MoreFragment();
            default:
                return new Fragment();
        }
    }

    /** First run: the user agreement must be accepted before the app is used. */
    private void showPolicyDialog() {
        AlertDialog policy = new AlertDialog.Builder(this)
                .setTitle(R.string.user_agreement)
                .setMessage(R.string.user_agreement_message)
                .setCancelable(false)
                .setNeutralButton(R.string.read_user_agreement, null)
                .setNegativeButton(R.string.cancel, (d, w) -> finish())
                .setPositiveButton(R.string.accept, (d, w) ->
                        prefs.put(R.string.pref_key_is_accept_policy, true).apply())
                .create();
        policy.setOnShowListener(d -> policy.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                v -> startActivity(new Intent(this, UserAgreement.class))));
        policy.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities that the pages start on the activity go back to the pages.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
