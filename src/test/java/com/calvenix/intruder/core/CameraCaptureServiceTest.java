/*
 * Both capture paths are checked by the same result: exactly one file in IntruderStorage's photo
 * directory, named after the app and a 14-digit timestamp. Before each test a front-facing camera
 * is registered with the Robolectric camera shadow.
 */
package com.calvenix.intruder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.calvenix.applock.ui.StartFingerprintActivity;
import com.calvenix.intruder.storage.IntruderStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The two ways LockService has the intruder photo taken: this service below Android P, the capture
 * branch of StartFingerprintActivity from P on. Robolectric's camera is the device's front camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing in Robolectric's camera list.
        ShadowCamera.addCameraInfo(0, front);
    }

    private void assertOnePhotoOf(String appName) {
        String[] names = IntruderStorage.getPhotoDirectory(app).list();
        assertEquals(1, names.length);
        // The pattern keeps the app name exactly as given, underscores included, followed by an
        // underscore and 14 digits, the yyyyMMddHHmmss form the photo list parses. The actual name
        // is used as the failure message.
        assertTrue(names[0], names[0].matches(appName + "_\\d{14}\\.jpg"));
    }

    @Test
    public void startCaptureSavesFrontCameraPhotoNamedAfterApp() {
        CameraCaptureService.startCapture(app, "My_App");
        // startCapture only sends an intent; the service is built from that intent and its
        // onStartCommand is run by hand.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CameraCaptureService.class, started).create().startCommand(0, 1);

        assertOnePhotoOf("My_App");
    }

    @Test
    public void fingerprintActivityCaptureBranchSavesPhotoAndFinishes() {
        Intent intent = new Intent(app, StartFingerprintActivity.class);
        // These extras select the capture branch and supply the app name used in the file name.
        intent.putExtra("intent_intruder_capture", true);
        intent.putExtra("intent_appname", "Mail");
        StartFingerprintActivity activity = Robolectric.buildActivity(StartFingerprintActivity.class, intent).setup().get();

        assertOnePhotoOf("Mail");
        assertTrue(activity.isFinishing());
    }
}
