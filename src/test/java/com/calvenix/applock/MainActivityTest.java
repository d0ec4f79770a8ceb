package com.calvenix.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.calvenix.applock.ui.MainActivity;
import com.calvenix.applock.ui.PrivacyPolicyActivity;
import com.calvenix.applock.ui.UserAgreement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PreferenceStore;
import util.CacheDirHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private boolean accepted(Context context) {
        return new PreferenceStore(context).getBoolean(R.string.pref_key_is_accept_policy, R.bool.pref_def_is_accept_policy);
    }

    @Test
    public void firstRunAsksToAcceptTheUserAgreementOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(UserAgreement.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(accepted(activity));

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(accepted(activity));
    }

    @Test
    public void privacyPolicyAndAgreementShowTheirBundledPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CacheDirHelper.openPrivacyPolicy(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.lisenceweb);
        assertEquals("file:///android_asset/privacy/index.html", shadowOf(web).getLastLoadedUrl());
        UserAgreement agreement = Robolectric.buildActivity(UserAgreement.class).setup().get();
        assertEquals("file:///android_asset/agreement/index.html",
                shadowOf((WebView) agreement.findViewById(R.id.lisenceweb)).getLastLoadedUrl());
        RuntimeEnvironment.getApplication().getAssets().open("privacy/index.html").close();
        RuntimeEnvironment.getApplication().getAssets().open("agreement/index.html").close();
    }
}
