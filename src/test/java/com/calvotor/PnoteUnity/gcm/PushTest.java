/*
 * Robolectric tests for the GCM push path. A token request starts RegistrationIntentService
 * carrying the sender and the callback, and the instance-ID listener registers again only when a
 * sender is cached. A received push becomes a notification and cached launch parameters. A shadow
 * with a static flag fakes Play services availability. setUp resets that flag and PnoteAndroid's
 * sender and callback caches, because both outlive a single test.
 */
package com.calvotor.PnoteUnity.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvotor.onl.pashamon.PashaMonActivity;
import com.calvotor.onl.pashamon.UnityLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

// One shadow for the whole class keeps it to one sandbox: the native library loads once per JVM.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ShadowPlayServices.class)
public class PushTest {

    /** Test helper: stands in for an installed Play services app once a test sets installed. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        /**
         * Static, so a test can set it without reaching the shadow instance; setUp puts it back to
         * false before every test.
         */
        static boolean installed;
        @RealObject private GoogleApiAvailability real;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // When the flag is false the call goes to the real GoogleApiAvailability method, so
            // the test sees whatever the unfaked check reports.
            return installed ? ConnectionResult.SUCCESS : reflector(Real.class, real).isGooglePlayServicesAvailable(context);
        }

        @ForType(GoogleApiAvailability.class)
        interface Real {
            @Direct
            int isGooglePlayServicesAvailable(Context context);
        }
    }

    private PashaMonActivity activity;
    private ShadowApplication app;

    @Before
    public void setUp() {
        ShadowPlayServices.installed = false;
        activity = Robolectric.buildActivity(PashaMonActivity.class).create().start().resume().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // The cache lives as long as the process; each test starts without one.
        PnoteAndroid.cacheSenderId(null);
        PnoteAndroid.cacheCallbackName(null);
    }

    /**
     * Takes the next started service off the queue, so each call checks a different intent; it
     * fails with a null pointer if nothing was started.
     */
    private void assertRegistrationStarted(String sender, String callback) {
        Intent started = app.getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(sender, started.getStringExtra(PnoteAndroid.SENDER_ID_EXTRA_NAME));
        assertEquals(callback, started.getStringExtra(PnoteAndroid.CALLBACK_EXTRA_NAME));
    }

    @Test
    public void registrationTokenReachesUnityCallback() throws Exception {
        ShadowPlayServices.installed = true;
        activity.getGcmRegistrationToken("1234567890", "OnRegistered");
        // peek leaves the intent queued so assertRegistrationStarted can still take it, and the
        // same intent is then handed to the service.
        Intent started = app.peekNextStartedService();
        assertRegistrationStarted("1234567890", "OnRegistered");
        assertEquals("1234567890", PnoteAndroid.getSenderId());
        assertEquals("OnRegistered", PnoteAndroid.getCallbackName());

        // The service is driven by calling onHandleIntent on this thread, so its Unity message is
        // sent before the assertion runs.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        // Asks InstanceID for a token with the same sender and "GCM" scope, giving the value the
        // service is expected to have sent to PnoteUnity under the callback name.
        String token = InstanceID.getInstance(activity).getToken("1234567890", "GCM", null);
        assertTrue(UnityLog.received("PnoteUnity", "OnRegistered", token));
    }

    @Test
    public void withoutPlayServicesTheDialogShowsAndNothingStarts() {
        activity.getGcmRegistrationToken("1234567890", "OnRegistered");
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Null here shows the failed Play services check stopped everything before a service
        // started and before the sender was cached.
        assertNull(app.getNextStartedService());
        assertNull(PnoteAndroid.getSenderId());
    }

    @Test
    public void tokenRefreshRegistersAgainOnlyWithCachedSender() {
        ShadowPlayServices.installed = true;
        // No sender is cached yet, so this refresh starts nothing.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertNull(app.getNextStartedService());

        activity.getGcmRegistrationToken("1234567890", "OnRegistered");
        // Drops the registration the token request itself started, so the next check sees only the
        // one started by the refresh.
        app.clearStartedServices();
        // A fresh listener service with a new start id registers again with the sender and
        // callback cached by the earlier request.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 2);
        assertRegistrationStarted("1234567890", "OnRegistered");
    }

    @Test
    public void pushMessageShowsNotificationAndCachesLaunchOption() {
        String alert = "A wild monster appeared near you!";
        // The action is the standard GCM receive action; the extras carry the values the
        // assertions below expect to find.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("alert", alert)
                .putExtra("badge", "3")
                .putExtra("sound", "file:///sdcard/ping.ogg")
                .putExtra("launch", "stage=5")
                .putExtra("mid", "m42");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the notification to be posted under id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(PnoteAndroid.NOTIFICATION_TITLE, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(alert, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(alert, n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The badge arrives as the string "3" and becomes the notification number 3.
        assertEquals(3, n.number);
        assertEquals(Uri.parse("file:///sdcard/ping.ogg"), n.sound);
        // The expected defaults leave out DEFAULT_SOUND, in line with the explicit sound URI
        // asserted just above.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);

        assertEquals("stage=5", PnoteAndroid.getPnoteLaunchOption());
        assertEquals("m42", PnoteAndroid.getPnoteMID());
        // Clearing sets both values back to empty strings, not null.
        PnoteAndroid.clearPnoteParams();
        assertEquals("", PnoteAndroid.getPnoteLaunchOption());
        assertEquals("", PnoteAndroid.getPnoteMID());
    }
}
