/*
 * Exercises the rows of the More page inside MainActivity: mail, contact, licences, change log and
 * rating. Before each test the policy is accepted and the monitor service made unbindable. more()
 * builds a fresh activity, switches the bottom navigation to the More item, clears intents started
 * during setup and returns the fragment in R.id.content. Each check therefore sees only the
 * intents its own click started. installHandler registers an exported activity for an action and
 * scheme, so rows that depend on a handler can show or start.
 */
package com.calvenix.applock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.calvenix.applock.ui.MainActivity;
import com.calvenix.applock.ui.OpenSourceLicenseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.LockTestSupport;
import app.fragments.MoreFragment;
import app.prefs.AnalyticsPrefs;
import app.prefs.ChangeLog;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    /**
     * Reassigned by each more() call; tests read started intents and toasts from it.
     */
    private MainActivity activity;

    @Before
    public void openMorePage() {
        LockTestSupport.monitorNotRunning();
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(R.string.pref_key_is_accept_policy, true).apply();
    }

    private MoreFragment more() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        // Clears intents started while the activity was built, such as the lock-setup request made
        // when no password is stored.
        shadowOf(activity).clearNextStartedActivities();
        return (MoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void installHandler(String action, String scheme) {
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
        // The handler lives in another package, so it must be exported for the app to start it.
        info.exported = true;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void feedbackAndTranslationRowsWriteAnEmailToTheApp() {
        MoreFragment more = more();
        String[] to = {activity.getString(R.string.application_email)};
        more.getView().findViewById(R.id.layout_email).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does, so
        // the test unwraps it before checking.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(to, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        more.getView().findViewById(R.id.layout_localization).performClick();
        // The localization row uses the same address and adds a fixed subject.
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(to, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("I want to contribute to localization", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactRowShowsOnlyWhenThePageCanBeOpened() {
        // With no https VIEW handler the contact row is GONE. The second more() builds a new
        // fragment after installHandler, so visibility is checked again.
        assertEquals(View.GONE, more().getView().findViewById(R.id.layout_contact).getVisibility());

        installHandler(Intent.ACTION_VIEW, "https");
        View contact = more().getView().findViewById(R.id.layout_contact);
        assertEquals(View.VISIBLE, contact.getVisibility());
        contact.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The opened page is the fixed https address ending in facebookPageId.
        assertEquals("https://www.facebook.com/" + MoreFragment.facebookPageId, page.getDataString());
    }

    @Test
    public void licencesRowOpensTheLicencePage() {
        more().getView().findViewById(R.id.layout_open_source_license).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenSourceLicenseActivity.class.getName(), intent.getComponent().getClassName());
        Activity licences = Robolectric.buildActivity(OpenSourceLicenseActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/licenses/index.html",
                shadowOf((WebView) licences.findViewById(R.id.lisenceweb)).getLastLoadedUrl());
    }

    @Test
    public void changeLogRowShowsTheLogAndRecordsTheVersionOnOk() {
        more().getView().findViewById(R.id.layout_change_log).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Pressing OK records the current version, so isFirstRun turns false.
        assertFalse(new ChangeLog(activity).isFirstRun());
    }

    @Test
    public void rateRowOpensTheStoreAndCountsAReturnAfterSevenSecondsAsRated() {
        installHandler(Intent.ACTION_VIEW, "market");
        MoreFragment more = more();
        AnalyticsPrefs analytics = new AnalyticsPrefs(activity);

        more.getView().findViewById(R.id.layout_rate).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The store is started for a result with request code 666, so the return arrives through
        // the result callback.
        assertEquals(666, store.requestCode);
        assertEquals("market://details?id=" + activity.getPackageName(), store.intent.getDataString());

        // back at once: only the reminder
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        // An immediate return leaves main_rated false and only shows the reminder toast.
        assertFalse(analytics.getFlag("main_rated"));
        assertEquals(activity.getString(R.string.please_take_a_moment_to_rate_it), ShadowToast.getTextOfLatestToast());

        // back after more than seven seconds: rated
        more.rateClickTime -= 8000;
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(analytics.getFlag("main_rated"));
    }

    @Test
    public void theEighthRatePressMarksTheAppRated() {
        MoreFragment more = more();
        AnalyticsPrefs analytics = new AnalyticsPrefs(activity);
        // No market handler is installed here, yet the eighth press still sets the flag, so the
        // press count alone marks the app rated.
        for (int i = 0; i < 7; i++) more.getView().findViewById(R.id.layout_rate).performClick();
        assertFalse(analytics.getFlag("main_rated"));
        more.getView().findViewById(R.id.layout_rate).performClick();
        assertTrue(analytics.getFlag("main_rated"));
    }
}
