package com.calvenix.intruder.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import com.calvenix.intruder.storage.IntruderStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes the intruder photo with the front camera. Below Android P LockService starts this service;
 * from P on a background service may not use the camera, so StartFingerprintActivity calls
 * takePicture itself.
 */
public class CameraCaptureService extends Service {

    public static final String EXTRA_APP_NAME = "intent_appname";

    public static void startLocking(Context context, String appName) {
        Intent intent = new Intent(context, CameraCaptureService.class);
        intent.putExtra(EXTRA_APP_NAME, appName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String appName = intent != null ? intent.getStringExtra(EXTRA_APP_NAME) : null;
        takePicture(this, appName, new Runnable() {
            @Override
            public void run() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Saves one front-camera picture as "<appName>_<yyyyMMddHHmmss>.jpg" in the photo directory,
     * then runs onDone (also when there is no front camera or it cannot be opened).
     */
    public static void takePicture(final Context context, final String appName, final Runnable onDone) {
        Camera camera = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(id);
                }
            }
            if (camera == null) {
                onDone.run();
                return;
            }
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    taken.release();
                    File dir = IntruderStorage.getPhotoDirectory(context);
                    dir.mkdirs();
                    String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                    try (FileOutputStream out = new FileOutputStream(new File(dir, appName + "_" + time + ".jpg"))) {
                        out.write(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onDone.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
            onDone.run();
        }
    }
}
