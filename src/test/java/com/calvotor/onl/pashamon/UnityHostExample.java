/*
 * Drives the plug-in as the Unity side would, with sensors, camera and photo selector in turn. It
 * fakes a back camera and a light sensor, then launches the activity with camera and storage
 * permissions. It reads lux, runs the camera on one hand-built preview frame, and runs the photo
 * selector on a flat-coloured JPEG from the cache directory. Order matters: camera calls follow
 * initCamera and startCamera, and the photo getters run between the picker's result and
 * finishPhotoSelector.
 */
package com.calvotor.onl.pashamon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The start: does Unity's part on a launched PashaMonActivity and prints what comes back, with
 * each message the game would receive. It asserts nothing.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {

    /**
     * Prints the call, then everything logged under the Unity tag since the last show. It then
     * clears the log, so each message is listed under the call that sent it.
     */
    private static void show(String call, Object result) {
        System.out.println(call + " -> " + result);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("    Unity got: " + item.msg);
        }
        ShadowLog.clear();
    }

    @Test
    public void run() throws Exception {
        // The device: a back camera and a light sensor.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Registered before the activity is built, as in the tests.
        ShadowCamera.addCameraInfo(0, back);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(light);

        PashaMonActivity activity = Robolectric.buildActivity(PashaMonActivity.class).create().start().resume().get();
        // Permissions are granted after launch; the plug-in queries read them at call time.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        show("getCameraPermission()", PashaMonAndroidPlugin.getCameraPermission());
        show("getSavedPhotoPermission()", PashaMonAndroidPlugin.getSavedPhotoPermission());

        // The 250 lux event reaches the listener the activity registered while starting.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {250f}).build());
        show("getLux()", PashaMonAndroidPlugin.getLux());

        PashaMonAndroidPlugin.initCamera();
        PashaMonAndroidPlugin.startCamera();
        show("initCamera(); startCamera(); getTextureId()", PashaMonAndroidPlugin.getTextureId());
        // The same reflection as CameraTest: the preview callback is reached through
        // CameraDevice's private Camera.
        Field field = CameraDevice.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(PashaMonAndroidPlugin.mCameraDevice);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The NV21 buffer needs luma for every pixel plus half as many chroma bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // A luma ramp across each row, then chroma leaning red.
            frame[i] = (byte) (i < size.width * size.height ? 16 + (i % size.width) * 219 / size.width : (i % 2 == 0 ? 200 : 100));
        }
        shadowOf(camera).invokePreviewCallback(frame);
        show("one " + size.width + "x" + size.height + " preview frame; getImage(128)", PashaMonAndroidPlugin.getImage(128).length + " bytes of JPEG");
        // Printed in hex so the alpha and the three colour bytes can be read directly.
        show("getColor()", Integer.toHexString(PashaMonAndroidPlugin.getColor()));
        PashaMonAndroidPlugin.finishCamera();
        // CameraTest expects -1 here once the camera is released.
        show("finishCamera(); getTextureId()", PashaMonAndroidPlugin.getTextureId());

        activity.startPhotoSelector();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Prints the intent the activity started for a result.
        show("startPhotoSelector()", request.intent);
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 160, 90));
        File file = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the file's URI as if the user picked it, which runs the activity's result
        // handling and its Unity message.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        show("the picker returns " + file.getName(), "done");
        show("getImageSavedPhoto(128)", PashaMonAndroidPlugin.getImageSavedPhoto(128).length + " bytes of JPEG");
        show("getLuxByExif()", PashaMonAndroidPlugin.getLuxByExif());
        show("getColorSavedPhoto()", Integer.toHexString(PashaMonAndroidPlugin.getColorSavedPhoto()));
        PashaMonAndroidPlugin.finishPhotoSelector();
        // Prints null, since finishing drops the stored photo.
        show("finishPhotoSelector(); getImageSavedPhoto(128)", PashaMonAndroidPlugin.getImageSavedPhoto(128));
    }
}
