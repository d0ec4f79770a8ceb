/*
 * Guards a clear-data screen behind the app lock. The boolean extra named by showLockScreenExtra,
 * true when absent, chooses the path in onCreate. True runs showLockerIfNeeded. False registers a
 * local receiver that finishes on MainActivity.ACTION_FINISH and shows the clear-data dialog after
 * 200 ms. Confirming the dialog deletes the contents of the app's data directory and ends the
 * process, while any dismissal finishes the activity. showLockerScreen carries state between
 * onCreate, onNewIntent and onResume, so the lock check runs on later resumes but not right after
 * onCreate, and onStop calls LockService.startForceLock each time.
 */
package com.calvenix.applock.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvenix.applock.R;
import com.calvenix.applock.lock.LockService;
import com.calvenix.applock.lock.LockServiceActivity;

import java.io.File;

import app.prefs.AppUtils;
import app.prefs.PreferenceStore;

public class ManageStorageActivity extends AppCompatActivity {

    private static final String TAG = ManageStorageActivity.class.getName();

    private Context hostContext;
    /**
     * Extra key read in onCreate and onNewIntent; a missing extra counts as true.
     */
    public static String showLockScreenExtra = "show_lock_screen";
    /**
     * When true, the next onResume checks the lock. onResume then resets it to true, so only a
     * false set by onCreate or onNewIntent skips a single check.
     */
    public boolean showLockerScreen = true;

    /**
     * Registered only on the clear-data path in onCreate; it finishes this screen when
     * MainActivity.ACTION_FINISH is broadcast locally.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d(TAG, "intent = " + intent.getAction());
                if (intent.getAction().equals(MainActivity.ACTION_FINISH)) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The parent of getCacheDir is the app's own data directory, so every entry beside the cache
     * is deleted, not only the cache; each successful deletion is logged.
     */
    public static void clearAppCache(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                File f = new File(appDir, s);
                if (deleteRecursively(f)) {
                    Log.i("Sam", String.format("**************** DELETED -> (%s) *******************", f.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Works depth-first, so a directory is already empty when it is deleted. The first failure
     * returns false at once and leaves later siblings and the directory in place.
     */
    private static boolean deleteRecursively(File f) {
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(f, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return f.delete();
    }

    /**
     * Does nothing when preferences report the app unlocked. Otherwise, where
     * AppUtils.alwaysSupported holds, it opens LockServiceActivity in a fresh task with a fixed
     * target string and the own-package flag, then finishes without a transition; if it does not
     * hold, it asks LockService to show the lock for this package.
     */
    private void showLockerIfNeeded(boolean isFromOpenMyAccount) {
        PreferenceStore prefs = new PreferenceStore(hostContext);

        if (!prefs.isUnlocked()) {
            if (AppUtils.alwaysSupported()) {
                Intent i = new Intent(hostContext, LockServiceActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(LockService.EXTRA_TARGET_PACKAGE_NAME, "com.calvenix.manage_storage_package");
                i.putExtra(LockService.EXTRA_IS_MY_PACKAGE, true);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            } else {
                LockService.showLockFor(this, getPackageName());
                Log.d("MainActivity", "showLockerIfNotUnlocked(false)");
            }
        }
    }

    /**
     * OK clears the data and kills the process. Cancel, back or OK all lead to the dismiss
     * listener, which finishes the activity, and outside taps do not dismiss it.
     */
    public Dialog createClearDataDialog(Context context) {
        Log.d(TAG, "getClearData");
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.dialog_simple_text_view_uninstalled_lollipop, null);

        builder.setView(convertView);
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        title.setText(R.string.dialog_title_clear_data);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_android_id);
        textView.setText(R.string.dialog_message_clear_data);

        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearAppCache(getApplicationContext());
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // Must run before the dialog is shown, while window features can still be requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        showLockerScreen = getIntent().getBooleanExtra(showLockScreenExtra, true);
        Log.d(TAG, "mIsShowLockerScreen = " + showLockerScreen);
        if (showLockerScreen) {
            showLockerIfNeeded(false);
            // Cleared so that the onResume after onCreate does not run the lock check a second
            // time.
            showLockerScreen = false;
        } else {
            IntentFilter finishFilter = new IntentFilter();
            finishFilter.addAction(MainActivity.ACTION_FINISH);
            LocalBroadcastManager.getInstance(hostContext).registerReceiver(finishReceiver, finishFilter);
            // The dialog is shown 200 ms later on the UI thread; an exception while building or
            // showing it is only logged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        createClearDataDialog(hostContext).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(finishReceiver);
                finishReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only sets the flag, and the check itself happens in the following onResume.
        showLockerScreen = intent.getBooleanExtra(showLockScreenExtra, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when this screen leaves.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (showLockerScreen) {
            showLockerIfNeeded(false);
        }
        showLockerScreen = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LockService.startForceLock(hostContext, true);
    }
}
