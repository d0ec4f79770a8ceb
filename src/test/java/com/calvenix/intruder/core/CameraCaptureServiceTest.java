package com.calvenix.intruder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;

import com.calvenix.intruder.storage.IntruderStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureServiceTest {

    @Test
    public void startLockingSavesFrontCameraPhotoNamedAfterApp() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        CameraCaptureService.startLocking(app, "My_App");
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(CameraCaptureService.class, started).create().startCommand(0, 1);

        String[] names = IntruderStorage.getPhotoDirectory(app).list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("My_App_\\d{14}\\.jpg"));
    }
}
