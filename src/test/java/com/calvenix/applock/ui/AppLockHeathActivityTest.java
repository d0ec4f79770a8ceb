/*
 * Checks the protection score screen, whose "n/4" text counts four protections: overlay, recovery
 * email, usage access and device admin. The score is recomputed when the activity resumes, so
 * tests pause and resume the controller after changing a grant. The usage and overlay buttons open
 * system settings and poll in the background; the activity starts itself again once the grant
 * appears, after three minutes without it, and never once it has been destroyed.
 */
package com.calvenix.applock.ui;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvenix.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import admin.DeviceAdminUtil;
import app.prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppLockHeathActivityTest {

    @Test
    public void scoreCountsTheProtectionsAndEachButtonFixesOne() {
        monitorNotRunning();
        PreferenceStore prefs = setUp("1234");
        // DeviceAdminUtil is given the context before the activity is built and before
        // getAdminComponent is called later.
        DeviceAdminUtil.init(context());
        denyUsageAccess();
        ActivityController<AppLockHeathActivity> controller = Robolectric.buildActivity(AppLockHeathActivity.class).setup();
        AppLockHeathActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.txtStatus);
        // With nothing granted, the score reads 0/4.
        assertEquals("0/4", status.getText().toString());

        grantOverlay();
        prefs.put(R.string.pref_key_authetication_email, "me@example.com").apply();
        controller.pause().resume();
        // Overlay plus a stored recovery email brings the score to 2/4.
        assertEquals("2/4", status.getText().toString());

        // usage access: the settings screen opens, and once granted the screen comes back
        activity.findViewById(R.id.btnUsages).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        grantUsageAccess();
        // Within 500 ms of the grant, the poll sees usage access and brings the screen back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(AppLockHeathActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // device admin: the advanced protection dialog leads to the device admin request (9)
        activity.findViewById(R.id.btnAdminActive).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog can be an AppCompat or a framework AlertDialog, so both positive-button paths
        // are handled.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent admin = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks the app's admin component active; with usage access granted earlier, all four
        // protections now count.
        shadowOf(dpm).setActiveAdmin(DeviceAdminUtil.getAdminComponent());
        controller.pause().resume();
        assertEquals("4/4", status.getText().toString());
    }

    /**
     * Shared setup for the poll tests: nothing is granted, and the activity is built and resumed.
     */
    private ActivityController<AppLockHeathActivity> openUngranted() {
        monitorNotRunning();
        setUp("1234");
        DeviceAdminUtil.init(context());
        denyUsageAccess();
        return Robolectric.buildActivity(AppLockHeathActivity.class).setup();
    }

    @Test
    public void usageAccessLeftUngrantedBringsTheScreenBackAfterThreeMinutes() {
        AppLockHeathActivity activity = openUngranted().get();
        activity.findViewById(R.id.btnUsages).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // 181 seconds is just past three minutes, so the poll's timeout has run out and it starts
        // the screen anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(AppLockHeathActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheScreenEndsItsOverlayPoll() {
        ActivityController<AppLockHeathActivity> controller = openUngranted();
        controller.get().findViewById(R.id.btnDrawing).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // Destroying the activity before the grant must end the overlay poll, so no restart
        // follows.
        controller.pause().stop().destroy();
        grantOverlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
