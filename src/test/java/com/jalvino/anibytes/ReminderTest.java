/*
 * Checks under Robolectric that launching the app leaves one daily alarm, and that firing it posts
 * a notification opening SplashActivity unless the user's notification preference is off. Both
 * tests go through fireReminder: it starts the main screen twice, sends the alarm's pending
 * intent, then drains the main looper before reading the posted notifications.
 */
package com.jalvino.anibytes;

import static com.jalvino.anibytes.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jalvino.anibytes.Activity.SplashActivity;
import com.jalvino.anibytes.Utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** Starts the app twice and fires the one alarm it set; returns the notifications posted. */
    private static List<Notification> fireReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startMain();
        // Starting a second time lets the next assertion catch a repeat launch that leaves more
        // than one alarm scheduled.
        startMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Sending the pending intent delivers the alarm as the system would. The main looper must
        // then idle so its receiver runs before the notifications are read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alarmPostsReminderThatOpensTheApp() throws Exception {
        List<Notification> posted = fireReminder();
        assertEquals(1, posted.size());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noReminderWhenSwitchedOff() throws Exception {
        // This is set before fireReminder starts the app, so the switched-off value is already
        // stored when the alarm fires.
        SharedPreferencesManager.setBooleanPreference("com.richlabs.statussavercleaner.user_notification_pref", false);
        assertTrue(fireReminder().isEmpty());
    }
}
