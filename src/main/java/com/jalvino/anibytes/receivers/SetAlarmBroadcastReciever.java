/*
 * Serves as both the scheduler and the target of a daily reminder, choosing its role by the
 * incoming intent's action. An intent with any other action, or none, arms an alarm whose
 * PendingIntent points back at this receiver with ACTION_REMIND. When that alarm fires, the
 * reminder branch reads a stored preference and may post a notification through a channel it
 * creates first.
 */
package com.jalvino.anibytes.receivers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalvino.anibytes.Activity.SplashActivity;
import com.jalvino.anibytes.R;
import com.jalvino.anibytes.Utils.SharedPreferencesManager;

/**
 * A plain broadcast from CleanerWAActivity sets a daily repeating alarm that comes back here; the
 * same PendingIntent each time, so the new alarm replaces the earlier one. When the alarm fires
 * and the user's notification preference is on, a reminder is posted that opens the app.
 */
public class SetAlarmBroadcastReciever extends BroadcastReceiver {

    /**
     * Marks intents that come from the alarm; it is the only action this receiver treats as a
     * reminder.
     */
    public static final String ACTION_REMIND = "com.jalvino.anibytes.action.REMIND";
    private static final String CHANNEL_ID = "reminder";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant also handles an intent with no action, which falls to the
        // scheduling branch.
        if (ACTION_REMIND.equals(intent.getAction())) {
            // A preference that was never stored counts as on, so reminders show until the user
            // turns them off.
            if (SharedPreferencesManager.getBooleanPreference("com.richlabs.statussavercleaner.user_notification_pref", true)) {
                showNotification(context);
            }
        } else {
            Intent alarmIntent = new Intent(context, SetAlarmBroadcastReciever.class).setAction(ACTION_REMIND);
            // Request code 0 with the same component and action matches any earlier PendingIntent
            // of this kind, and FLAG_UPDATE_CURRENT reuses it instead of making a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first reminder comes one day after scheduling, then every day: armed at 09:00,
            // it fires at 09:00 the next day and the days after. RTC_WAKEUP counts wall-clock time
            // and wakes the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    private void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; posting with CHANNEL_ID on those versions needs the
        // channel to exist, and creating it again on each reminder keeps the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent openIntent = new Intent(context, SplashActivity.class);
        // Tapping the notification starts the splash screen; setAutoCancel below removes the
        // notification on that tap.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // A fixed id makes each new reminder replace one that is still shown rather than add
        // another.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
