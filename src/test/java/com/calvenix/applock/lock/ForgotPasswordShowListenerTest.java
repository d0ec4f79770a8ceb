/*
 * Tests the two recovery paths in the lock screen's overflow menu: a code mailed to the stored
 * address, and a code typed in directly. Setup uses LockServicePinTest helpers to lock an app with
 * a PIN and stores an authentication email. Each test shows the lock window, opens the popup by
 * click or long press, picks an item and types into the dialog that appears. Success is judged by
 * the dialog closing, a hide request for the locked package reaching LockService, and
 * ChangePasswordActivity starting. tearDown closes the lock windows so later tests start without
 * them.
 */
package com.calvenix.applock.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.ChangePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.prefs.PreferenceStore;
import mail.MailSender;

/** The lock screen's ⋮ menu: forgot password (mailed code) and super forgot. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordShowListenerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = new PreferenceStore(context);

    @After
    public void tearDown() {
        LockServicePinTest.closeWindows(context);
    }

    @Before
    public void setUp() {
        LockServicePinTest.lockedMailWithPin(context, store);
        store.put(R.string.pref_key_authetication_email, "owner@example.com").apply();
    }

    /** Taps (or long-presses) ⋮ on the lock screen and picks the menu item. */
    private AlertDialog open(LockService service, boolean longPress, int item) {
        View more = LockServicePinTest.windows(service).get(0).findViewById(R.id.btnMore);
        if (longPress) more.performLongClick(); else more.performClick();
        // The popup menu is read from LockService's private popupMenu field, and its item is
        // triggered directly.
        PopupMenu menu = ReflectionHelpers.getField(service, "popupMenu");
        menu.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        // The chosen menu action must have shown a dialog; otherwise the cast fails or null is
        // returned.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void enter(AlertDialog dialog, int field, String code) {
        ((EditText) dialog.findViewById(field)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertLockLiftedForNewPassword() {
        Intent hide = shadowOf(context).getNextStartedService();
        // Skips started services whose action is not ACTION_HIDE. If none is found, hide is null
        // and the next line throws.
        while (hide != null && !LockService.ACTION_HIDE.equals(hide.getAction())) {
            hide = shadowOf(context).getNextStartedService();
        }
        assertEquals(LockServicePinTest.LOCKED, hide.getStringExtra(LockService.EXTRA_TARGET_PACKAGE_NAME));
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mailedCodeLiftsTheLockOnce() throws Exception {
        LockService service = LockServicePinTest.show(context);
        AlertDialog dialog = open(service, false, R.id.action_forgot_password);
        dialog.findViewById(R.id.btn_send_mail).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutStep2).getVisibility());
        // The message is read back from the files in MailSender's outbox; the first listed file is
        // taken as the one sent.
        File[] sent = MailSender.getOutbox(context).listFiles();
        String message = new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(message.startsWith("To: owner@example.com"));
        // The first run of six digits in the message is taken as the code.
        Matcher code = Pattern.compile("(\\d{6})").matcher(message);
        assertTrue(code.find());

        // Picks a six-digit code sure to differ from the mailed one, 111111 when the mailed code
        // is 000000 and 000000 otherwise; a wrong code must leave the dialog open.
        enter(dialog, R.id.et_auth_number, "000000".equals(code.group(1)) ? "111111" : "000000");
        assertTrue(dialog.isShowing());

        enter(dialog, R.id.et_auth_number, code.group(1));
        assertFalse(dialog.isShowing());
        assertLockLiftedForNewPassword();
        // A successful recovery clears the stored recovery code, so the code cannot be reused.
        assertNull(store.getString(R.string.pref_key_recovery_code));
    }

    @Test
    public void superForgotTakesOnlyTheStoredCode() {
        LockService service = LockServicePinTest.show(context);
        AlertDialog dialog = open(service, true, R.id.action_super_forgot_password);
        // While no recovery code is stored, both empty and guessed input keep the dialog open.
        enter(dialog, R.id.et_super_auth_number, "");
        enter(dialog, R.id.et_super_auth_number, "123456");
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Storing 654321 as the recovery code makes it the only code super forgot accepts.
        store.put(R.string.pref_key_recovery_code, "654321").apply();
        dialog = open(service, true, R.id.action_super_forgot_password);
        enter(dialog, R.id.et_super_auth_number, "654321");
        assertFalse(dialog.isShowing());
        assertLockLiftedForNewPassword();
    }
}
