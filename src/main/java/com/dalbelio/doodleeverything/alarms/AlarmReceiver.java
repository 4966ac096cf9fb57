/*
 * Turns an alarm broadcast into a system notification, reading the id, title, text and ticker
 * extras that AlarmManager.createAndScheduleAlarm wrote. The same id is both the PendingIntent
 * request code and the notification id.
 */
package com.dalbelio.doodleeverything.alarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.R;

/**
 * Posts the notification of a fired alarm. Opening it brings GameActivity back with
 * launchFromAlarm set.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * These keys are shared with AlarmManager, which writes them, so both sides must change
	 * together.
	 */
	static final String EXTRA_ID = "id";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_TEXT = "text";
	static final String EXTRA_TICKER = "ticker";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 only when the extra is missing; scheduled ids start at 1.
		int id = intent.getIntExtra(EXTRA_ID, 0);
		Intent open = new Intent(context, GameActivity.class);
		open.putExtra("launchFromAlarm", true);
		// NEW_TASK is needed because a receiver has no activity task; SINGLE_TOP hands the Intent
		// to a running GameActivity instead of a new instance.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
			.setContentText(intent.getStringExtra(EXTRA_TEXT))
			.setTicker(intent.getStringExtra(EXTRA_TICKER))
			.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
			.setAutoCancel(true)
			.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
