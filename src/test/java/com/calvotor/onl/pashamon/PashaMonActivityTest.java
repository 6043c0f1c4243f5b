/*
 * Robolectric tests for what PashaMonActivity sets up over its lifecycle and exposes to the
 * plug-in. They cover the static activity reference, the display rotation in degrees, the crash
 * handler, light-sensor registration and readings, permission queries, the Android ID and purchase
 * results. Each test builds its own activity. Sensors and display rotation are set before launch,
 * because the activity reads them while starting.
 */
package com.calvotor.onl.pashamon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PashaMonActivityTest {

    /**
     * The tests rely on this being the manager the activity registers its light listener with.
     */
    private static ShadowSensorManager sensorManager() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    private static PashaMonActivity launch() {
        return Robolectric.buildActivity(PashaMonActivity.class).create().start().resume().get();
    }

    @Test
    public void lifecycleSetsActivityRotationAndLightSensor() {
        ShadowSensorManager sensors = sensorManager();
        // The sensor and rotation are set before create, so the activity finds them as it starts.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityController<PashaMonActivity> controller = Robolectric.buildActivity(PashaMonActivity.class);
        PashaMonActivity activity = controller.create().start().resume().get();

        assertSame(activity, PashaMonActivity.appActivity);
        // Surface.ROTATION_90 is the constant 1; the activity is expected to store it as 90
        // degrees.
        assertEquals(90, PashaMonAndroidPlugin.mDeviceRotate);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomUncaughtHandler);
        assertTrue(sensors.hasListener(activity));

        // The listener is gone after pause and stop; the test does not pin down which of the two
        // removes it.
        controller.pause().stop();
        assertFalse(sensors.hasListener(activity));
        controller.destroy();
    }

    @Test
    public void lightSensorEventReachesGetLux() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensorManager().addSensor(light);
        launch();
        // The first value of the light event is expected back unchanged as the lux reading.
        sensorManager().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {321.5f}).build());
        assertEquals(321.5f, PashaMonAndroidPlugin.getLux(), 0f);
    }

    @Test
    public void permissionQueriesFollowTheGrants() {
        PashaMonActivity activity = launch();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grants are read on every call, so changing them changes the answers without relaunching.
        assertTrue(PashaMonAndroidPlugin.getCameraPermission());
        assertFalse(PashaMonAndroidPlugin.getSavedPhotoPermission());

        shadowOf(activity).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(PashaMonAndroidPlugin.getCameraPermission());
        assertTrue(PashaMonAndroidPlugin.getSavedPhotoPermission());
    }

    @Test
    public void androidIdIsTheDevicesSecureSetting() {
        PashaMonActivity activity = launch();
        // The value is set after launch, so the activity must read the setting when asked.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", activity.getAndroidId());
    }

    @Test
    public void purchaseResultsGoToUnityUntilDestroy() {
        ActivityController<PashaMonActivity> controller = Robolectric.buildActivity(PashaMonActivity.class).setup();
        PashaMonActivity activity = controller.get();
        String purchase = "{\"productId\":\"gem_100\",\"purchaseState\":0}";
        // The extras use the keys and the OK code 0 that BillingManager reads.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase);

        // 10001 is BillingManager.PURCHASE_REQUEST_CODE; the test expects the activity to pass the
        // result on to it.
        activity.onActivityResult(10001, Activity.RESULT_OK, paid);
        assertTrue(UnityLog.received("Billing", "ReceiveMessagePurchase", purchase));
        // A cancelled result with response 1 and no purchase data sends "ng".
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertTrue(UnityLog.received("Billing", "ReceiveMessagePurchase", "ng"));

        // Destroying clears BillingManager's activity, so later results are ignored; clearing the
        // log ensures only messages sent after destroy are counted.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        activity.onActivityResult(10001, Activity.RESULT_OK, paid);
        assertFalse(UnityLog.receivedAny("Billing"));
    }
}
