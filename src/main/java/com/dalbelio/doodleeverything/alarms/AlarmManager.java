package com.dalbelio.doodleeverything.alarms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with the system AlarmManager. Each alarm is a broadcast to
 * AlarmReceiver, which posts the notification; the ids of scheduled alarms are kept in
 * SharedPreferences so that they can all be cancelled.
 */
public class AlarmManager {
	private static final String PREFS = AlarmManager.class.getName();
	private static final String IDS = "ids";

	public static void createAndScheduleAlarm(Context context, String title, String text, String ticker, long secondsFromNow) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Set<String> ids = new HashSet<String>(prefs.getStringSet(IDS, new HashSet<String>()));
		// Ids are only removed all together, so the next one is free.
		int id = ids.size() + 1;
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(AlarmReceiver.EXTRA_ID, id);
		intent.putExtra(AlarmReceiver.EXTRA_TITLE, title);
		intent.putExtra(AlarmReceiver.EXTRA_TEXT, text);
		intent.putExtra(AlarmReceiver.EXTRA_TICKER, ticker);
		PendingIntent operation = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		system(context).set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000, operation);
		ids.add(String.valueOf(id));
		prefs.edit().putStringSet(IDS, ids).commit();
	}

	public static void clearAllAlarms(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (String id : prefs.getStringSet(IDS, new HashSet<String>())) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			system(context).cancel(PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		prefs.edit().remove(IDS).commit();
	}

	/**
	 * The app posts no notifications but these, so all of its own are cancelled.
	 */
	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static android.app.AlarmManager system(Context context) {
		return (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
}
