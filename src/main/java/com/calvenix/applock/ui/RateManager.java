/*
 * Shows the rate prompt and sends the user to the app's store listing, counting presses of the
 * rate button in AnalyticsPrefs. showRateDialog stops showing the prompt once the main_rated flag
 * is set, which openMarketPage does after more than seven presses.
 */
package com.calvenix.applock.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import app.prefs.AnalyticsPrefs;

public class RateManager {
    private MainActivity activity;
    private AnalyticsPrefs prefs;
    private Dialog rateDialog;

    public RateManager(MainActivity activity, AnalyticsPrefs prefs) {
        this.activity = activity;

        this.prefs = prefs;
    }

    public void openMarketPage() {
        if(activity == null ) return;
        // For example, if the returned count is 8, main_rated is set and later showRateDialog
        // calls return at once; counts up to 7 leave the flag unset.
        long c = prefs.incrementCount("press_rate_button");
        if( c > 7 ){
            // Pressed more than 7 times: no more rate dialog
            prefs.putFlag("main_rated", true);
        }
        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        i.setData( Uri.parse( "market://details?id=" + activity.getPackageName() ) );
        PackageManager manager = activity.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

        // The store page opens only if some activity resolves the market intent; otherwise nothing
        // happens, although the press has already been counted.
        if(infos.size() >= 1){
            activity.startActivityForResult(i, 667);
            activity.activityStartTime = System.currentTimeMillis();
        }
    }

    public void showRateDialog() {
        boolean done = prefs.getFlag( "main_rated");
        if( done ) return;

        rateDialog = AppDialogs.createRateDialog(activity, new AppDialogs.DialogCallback() {
            @Override
            public void onPositive() {
                openMarketPage();
            }

            @Override
            public void onNegative() {

            }
        });
        rateDialog.show();
    }
}
