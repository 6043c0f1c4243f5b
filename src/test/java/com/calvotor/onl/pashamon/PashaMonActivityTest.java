package com.calvotor.onl.pashamon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PashaMonActivityTest {

    private static ShadowSensorManager addLightSensor() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        return shadow;
    }

    @Test
    public void lifecycleSetsActivityRotationAndLightSensor() {
        ShadowSensorManager sensors = addLightSensor();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ActivityController<PashaMonActivity> controller = Robolectric.buildActivity(PashaMonActivity.class);
        PashaMonActivity activity = controller.create().start().resume().get();

        assertSame(activity, PashaMonActivity.appActivity);
        assertEquals(90, PashaMonAndroidPlugin.mDeviceRotate);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomUncaughtHandler);
        assertTrue(sensors.hasListener(activity));

        controller.pause().stop();
        assertFalse(sensors.hasListener(activity));
        controller.destroy();
    }
}
