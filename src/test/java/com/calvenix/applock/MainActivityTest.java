/*
 * Drives MainActivity through its first-run and exit flows: the launcher alias, the user-agreement
 * dialog, the forced lock setup, the rating prompt on back, and the bundled policy pages. Every
 * test starts with the monitor service unbindable, so activity setup never connects to it. State
 * passes between steps only through preferences written by PreferenceStore or AnalyticsPrefs, and
 * through the intents the shadow activity records. Tests drain those intents in order with
 * getNextStartedActivity.
 */
package com.calvenix.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.calvenix.applock.ui.ChangePasswordActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calvenix.applock.ui.MainActivity;
import com.calvenix.applock.ui.PrivacyPolicyActivity;
import com.calvenix.applock.ui.UserAgreement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.LockTestSupport;
import app.prefs.AnalyticsPrefs;
import app.prefs.PreferenceStore;
import util.PageOpener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void monitorNotRunning() {
        LockTestSupport.monitorNotRunning();
    }

    private boolean accepted(Context context) {
        // An unset preference reads as the resource default.
        return new PreferenceStore(context).getBoolean(R.string.pref_key_is_accept_policy, R.bool.pref_def_is_accept_policy);
    }

    @Test
    public void theLauncherEntryOpensMainActivityWithItsFourPages() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        android.content.pm.ActivityInfo entry = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        // The launcher entry is an alias whose target is MainActivity; launching through it must
        // yield four bottom-navigation items.
        assertEquals("com.calvenix.applock.MainActivityAlias", entry.name);
        assertEquals(MainActivity.class.getName(), entry.targetActivity);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(4, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().size());
    }

    @Test
    public void firstRunAsksToAcceptTheUserAgreementOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The neutral button opens UserAgreement but leaves the dialog open, so the user can still
        // accept after reading.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(UserAgreement.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the accept handler finish before the stored flag and the next started
        // activity are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(accepted(activity));
        // then a lock is set before the app is used
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing the recorded dialogs makes getLatestDialog reflect only the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // no agreement again; only the Apps page's "lock important apps" offer may show
        android.app.Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again == null || again.findViewById(R.id.tv_android_id) != null);
    }

    @Test
    public void leavingTheLockSetupWithoutALockClosesTheApp() {
        // The policy is accepted but no password is set, so setup immediately starts
        // ChangePasswordActivity.
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(R.string.pref_key_is_accept_policy, true).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), setup.getComponent().getClassName());
        // A cancelled result from lock setup, with no lock saved, finishes MainActivity.
        shadowOf(activity).receiveResult(setup, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAsksOnceForARatingAndAReturnFromTheStoreAfterSevenSecondsCountsAsRated() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        // With a password set, no lock setup is started, so back reaches the rating prompt.
        prefs.put(R.string.pref_key_is_accept_policy, true).put(R.string.pref_key_password, "1234").apply();
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Main");
        // A stub activity accepting VIEW intents with the market scheme gives the rating button
        // something to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reset drops the dialogs shown during setup, so getLatestDialog returns the rating
        // dialog.
        ShadowDialog.reset();

        activity.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult opened = null;
        // Drains every activity started for a result and keeps the last one with request code 667,
        // skipping the others.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == 667) opened = next;
        }
        assertEquals("market://details?id=" + activity.getPackageName(), opened.intent.getDataString());
        // Moving the recorded start time back 8000 ms makes the return from the store count as
        // more than seven seconds later, which sets main_rated.
        activity.activityStartTime -= 8000;
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(new AnalyticsPrefs(activity).getFlag("main_rated"));

        activity.onBackPressed();
        // With main_rated set, the second back press finishes without asking again.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button finishes the activity and leaves the policy flag false.
        assertTrue(activity.isFinishing());
        assertFalse(accepted(activity));
    }

    @Test
    public void privacyPolicyAndAgreementShowTheirBundledPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageOpener.openPrivacyPolicy(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.lisenceweb);
        // The shadow WebView records the last loaded URL without rendering it.
        assertEquals("file:///android_asset/privacy/index.html", shadowOf(web).getLastLoadedUrl());
        UserAgreement agreement = Robolectric.buildActivity(UserAgreement.class).setup().get();
        assertEquals("file:///android_asset/agreement/index.html",
                shadowOf((WebView) agreement.findViewById(R.id.lisenceweb)).getLastLoadedUrl());
        // Opening each asset proves the page is bundled, since open throws when the file is
        // missing.
        RuntimeEnvironment.getApplication().getAssets().open("privacy/index.html").close();
        RuntimeEnvironment.getApplication().getAssets().open("agreement/index.html").close();
    }
}
