/*
 * Schedules a local notification through the shadow AlarmManager and fires it. It then checks the
 * posted notification, clears alarms and notifications, and resumes the activity with the
 * notification's Intent.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications: scheduled, fired, opened and cleared. */
public class NotificationTest extends AppHarness {
    @Test
    public void notificationFiresAndOpeningItResumesTheGameFromTheAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        long now = System.currentTimeMillis();
        service.setupLocalNotification("Come back", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 60 seconds means a trigger at least 60000 ms after now; the 10-second window allows for
        // time spent scheduling.
        assertTrue(alarm.triggerAtTime >= now + 60000 && alarm.triggerAtTime < now + 70000);

        alarm.operation.send();
        // send only queues the broadcast; deliver idles the main looper so AlarmReceiver runs and
        // posts.
        deliver();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        service.clearLocalNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.getAllNotifications().size());

        // The saved Intent carries launchFromAlarm, so re-entering with it makes the engine
        // receive resume(true).
        activity.pause().newIntent(open).resume();
        deliver();
        await("resume(true)");
    }
}
