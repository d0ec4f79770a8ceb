/*
 * Tests intruder photos taken after wrong PINs on another app's lock. twoWrongPins installs an app
 * labelled My_Mail and sets the PIN to 1234. It sets the photo for the second wrong attempt,
 * registers a front camera and shows the lock through LockService. It then types 9999 twice and
 * runs the capture activity that the second attempt starts. The two tests differ only in the mail
 * preferences saved before that helper runs: one checks the saved photo and that nothing is
 * mailed, the other checks the mail in MailSender's outbox.
 */
package com.calvenix.applock.lock;

import static app.fragments.LockTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.calvenix.applock.R;
import com.calvenix.applock.ui.StartFingerprintActivity;
import com.calvenix.intruder.storage.IntruderStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.prefs.PreferenceStore;
import mail.MailSender;

/** Wrong PINs on the lock screen: the photo is taken on exactly the chosen attempt, not after it, and mailed when asked. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceIntruderCaptureTest {

    /**
     * JUnit builds a new instance for each test, so every test reads the Robolectric application
     * afresh.
     */
    private final Application app = (Application) context();

    /** Two wrong PINs on My_Mail's lock, the photo set for the second; returns the lock window. */
    private View twoWrongPins() {
        installApp("com.example.alpha", "My_Mail");
        grantOverlay();
        monitorNotRunning();
        PreferenceStore prefs = setUp("1234", "com.example.alpha");
        // The attempt count is stored as the string "2", so the photo belongs to the second wrong
        // PIN.
        prefs.put(R.string.pref_key_intruder_selfie_status, true).put(R.string.pref_intruder_incorrect_code_entries, "2").apply();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing so that the capture has a camera to use.
        ShadowCamera.addCameraInfo(0, front);
        Robolectric.buildService(LockService.class, LockService.createLockIntent(app, "com.example.alpha")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The window added last is the lock that was just shown.
        View root = windows.get(windows.size() - 1);

        type(root, "9999");
        // getNextStartedActivity consumes what it returns, so null here shows that the first wrong
        // PIN started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        type(root, "9999");
        Intent capture = shadowOf(app).getNextStartedActivity();
        // Running the activity that the second wrong PIN started is what saves the photo, and
        // sends it when mailing is on.
        Robolectric.buildActivity(StartFingerprintActivity.class, capture).setup();
        return root;
    }

    @Test
    public void photoIsSavedOnExactlyTheChosenWrongAttempt() {
        // a receiver, but "Send photos to e-mail" off: nothing is mailed
        new PreferenceStore(app).put(R.string.pref_key_email_intruder, "owner@example.com").apply();
        View root = twoWrongPins();
        String[] photos = IntruderStorage.getPhotoDirectory(app).list();
        assertEquals(1, photos.length);
        // The name is the app label, an underscore, exactly 14 digits and .jpg, for example
        // My_Mail_ followed by fourteen digits.
        assertEquals(true, photos[0].matches("My_Mail_\\d{14}\\.jpg"));
        // A receiver address is saved but the send switch is not, and no outbox exists, so the
        // switch alone controls mailing.
        assertFalse(MailSender.getOutbox(app).exists());
        // A third wrong PIN starts no new capture, so the photo is taken on the chosen attempt
        // only.
        type(root, "9999");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void photoIsMailedToTheReceiverWithSendByMailOn() throws Exception {
        new PreferenceStore(app).put(R.string.pref_intruder_send_to_email, true).put(R.string.pref_key_email_intruder, "owner@example.com").apply();
        twoWrongPins();
        File[] mails = MailSender.getOutbox(app).listFiles();
        assertEquals(1, mails.length);
        String mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8);
        // The mail file begins with CRLF-separated To and Subject headers, and the subject names
        // the app label.
        assertTrue(mail.startsWith("To: owner@example.com\r\nSubject: Someone tried to open My_Mail\r\n"));
        String photo = IntruderStorage.getPhotoDirectory(app).list()[0];
        // The attachment's file name must match the photo saved on disk, which links the mail to
        // that capture.
        assertTrue(mail.contains("Content-Disposition: attachment; filename=\"" + photo + "\""));
    }
}
