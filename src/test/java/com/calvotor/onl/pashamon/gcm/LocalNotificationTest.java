/*
 * Robolectric tests of local notifications scheduled through GCMManager, observed through shadows
 * of the system alarm and notification managers. setUp fully starts PashaMonActivity and takes
 * both shadows from its system services. The first test expects all pending messages to share one
 * alarm at the earliest time, carried in a map extra. It then expects firing that alarm to show
 * the due message and schedule the rest again. The second test expects clearing to remove both
 * alarms and notifications.
 */
package com.calvotor.onl.pashamon.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.calvotor.onl.pashamon.PashaMonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        PashaMonActivity activity = Robolectric.buildActivity(PashaMonActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The alarms whose PendingIntent is still live. */
    private List<ShadowAlarmManager.ScheduledAlarm> liveAlarms() {
        // An alarm stays listed when only its PendingIntent is canceled, so such alarms are
        // dropped here by their shadow's canceled flag.
        return alarms.getScheduledAlarms().stream()
                .filter(a -> !shadowOf(a.operation).isCanceled()).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Date> messages(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The map, keyed by message text, is read back from the intent saved in the PendingIntent;
        // the extra comes back as Serializable, hence the unchecked cast.
        return (HashMap<String, Date>) shadowOf(alarm.operation).getSavedIntent()
                .getSerializableExtra(CommonUtilities.EXTRA_NOTIFICATION_MAP);
    }

    @Test
    public void earliestMessageFiresAndTheRestIsRegisteredAgain() {
        GCMManager manager = new GCMManager();
        long now = System.currentTimeMillis();
        manager.registLocalNotification(now + 60_000, "Your monster is hungry");
        // This message is registered second but was due a second ago, so it must set the single
        // alarm's trigger time.
        manager.registLocalNotification(now - 1_000, "Daily bonus is ready");

        List<ShadowAlarmManager.ScheduledAlarm> live = liveAlarms();
        assertEquals(1, live.size());
        assertEquals(now - 1_000, live.get(0).triggerAtTime);
        assertEquals(2, messages(live.get(0)).size());

        alarms.fireAlarm(live.get(0));
        // Idling the main looper lets the fired alarm's broadcast be handled before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = notifications.getNotification(0);
        assertEquals("Daily bonus is ready", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, shown.defaults);
        live = liveAlarms();
        assertEquals(1, live.size());
        assertEquals(now + 60_000, live.get(0).triggerAtTime);
        assertTrue(messages(live.get(0)).containsKey("Your monster is hungry"));
        assertEquals(1, messages(live.get(0)).size());
    }

    @Test
    public void clearAllNotificationCancelsAlarmsAndNotifications() {
        GCMManager manager = new GCMManager();
        manager.registLocalNotification(System.currentTimeMillis() + 10_000, "Daily bonus is ready");
        CommonUtilities.generateNotification(RuntimeEnvironment.getApplication(), "shown");
        assertEquals(1, notifications.size());

        manager.clearAllNotification();
        assertEquals(0, notifications.size());
        assertEquals(0, liveAlarms().size());
        // The raw list is checked too, so the alarm must be removed from AlarmManager, not just
        // have its intent canceled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
