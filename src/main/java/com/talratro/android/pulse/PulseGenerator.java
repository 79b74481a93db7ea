/*
 * Schedules a wake-up alarm that starts serviceClass with pulseAction at minute boundaries
 * matching a PulseInterval, and optionally shows an uncleared notification meanwhile. attach
 * stores context, classes and notification text; startPulsing computes the next boundary and sets
 * an exact one-shot alarm from KitKat on or a repeating alarm before it; stopPulsing cancels the
 * alarm and the notification. Calls must run attach, then startPulsing and stopPulsing, with
 * detach allowed only while stopped.
 */
package com.talratro.android.pulse;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talratro.android.timer.Logger;

import java.util.Calendar;

public class PulseGenerator {

	private Context context = null;

	private boolean attached = false;
	private boolean running = false;
	private PulseInterval interval = PulseInterval.PULSE_EVERY_FIVE_MINUTES;

	private NotificationManager notificationManager = null;
	private boolean showNotification = true;

	private Class serviceClass = null;
	private String notificationTitle = "";
	private String notificationSuffix = "";
	private String notificationAction = "";
	private int smallIcon = 0;
	private int notificationId = 0;
	private String pulseAction = "";
	private String label = "";

	/**
	 * Advances c to the next boundary, always strictly later than now: the minute step moves to
	 * the last minute before the boundary and the 60 - second step rolls into it. Example, five
	 * minutes at 10:07:20: 4 - 2 adds 2 minutes to 10:09:20, then 40 seconds gives 10:10:00; at
	 * exactly 10:10:00 the result is 10:15:00. Milliseconds are left as they were.
	 */
	private long computeNextPulseTime(Calendar c, PulseInterval i) {
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		switch (i) {
		case PULSE_EVERY_MINUTE:
			c.add(Calendar.SECOND, 60 - second);
			break;
		// Example: at 10:04:30 an even minute adds one minute to 10:05:30 and then 30 seconds to
		// 10:06:00; at 10:05:30 only the seconds are added, also giving 10:06:00.
		case PULSE_EVERY_EVEN_MINUTE:
			if (minute % 2 == 0) {
				c.add(Calendar.MINUTE, 1);
				c.add(Calendar.SECOND, 60 - second);
			} else {
				c.add(Calendar.SECOND, 60 - second);
			}
			break;
		case PULSE_EVERY_ODD_MINUTE:
			if (minute % 2 > 0) {
				c.add(Calendar.MINUTE, 1);
				c.add(Calendar.SECOND, 60 - second);
			} else {
				c.add(Calendar.SECOND, 60 - second);
			}
			break;
		case PULSE_EVERY_FIVE_MINUTES:
			c.add(Calendar.MINUTE, 4 - minute % 5);
			c.add(Calendar.SECOND, 60 - second);
			break;
		case PULSE_EVERY_TEN_MINUTES:
			c.add(Calendar.MINUTE, 9 - minute % 10);
			c.add(Calendar.SECOND, 60 - second);
			break;
		case PULSE_EVERY_FIFTEEN_MINUTES:
			c.add(Calendar.MINUTE, 14 - minute % 15);
			c.add(Calendar.SECOND, 60 - second);
			break;
		case PULSE_EVERY_TWENTY_MINUTES:
			c.add(Calendar.MINUTE, 19 - minute % 20);
			c.add(Calendar.SECOND, 60 - second);
			break;
		case PULSE_EVERY_THIRTY_MINUTES:
			c.add(Calendar.MINUTE, 29 - minute % 30);
			c.add(Calendar.SECOND, 60 - second);
			break;
		case PULSE_EVERY_SIXTY_MINUTES:
			c.add(Calendar.MINUTE, 59 - minute % 60);
			c.add(Calendar.SECOND, 60 - second);
			break;
		default:
			c.add(Calendar.SECOND, 60 - second);
			break;
		}
		Logger.debug("DalriDorService",
				"Calculated start time: " + c.get(Calendar.HOUR) + ":"
						+ c.get(Calendar.MINUTE) + ":"
						+ c.get(Calendar.SECOND));
		return c.getTimeInMillis();
	}

	/**
	 * Exact alarm for only the next boundary; nothing here sets the one after it.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void scheduleExact(AlarmManager alarmManager, PendingIntent alarmIntent,
			Calendar c) {
		long millis = computeNextPulseTime(c, interval);
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, alarmIntent);
	}

	/**
	 * Period of the pre-KitKat repeating alarm; even and odd minutes both repeat every two
	 * minutes.
	 */
	private long intervalMillis(PulseInterval i) {
		long millis = 60000; // IN_ONE_MINUTE
		switch (i) {
		case PULSE_EVERY_MINUTE:
			millis = 60000; // IN_ONE_MINUTE
			break;
		case PULSE_EVERY_EVEN_MINUTE:
			millis = 120000; // IN_TWO_MINUTES
			break;
		case PULSE_EVERY_ODD_MINUTE:
			millis = 120000; // IN_TWO_MINUTES
			break;
		case PULSE_EVERY_FIVE_MINUTES:
			millis = 300000; // IN_FIVE_MINUTES
			break;
		case PULSE_EVERY_TEN_MINUTES:
			millis = 600000; // IN_TEN_MINUTES
			break;
		case PULSE_EVERY_FIFTEEN_MINUTES:
			millis = 900000; // IN_FIFTEEN_MINUTES
			break;
		case PULSE_EVERY_TWENTY_MINUTES:
			millis = 1200000; // IN_TWENTY_MINUTES
			break;
		case PULSE_EVERY_THIRTY_MINUTES:
			millis = 1800000; // IN_THIRTY_MINUTES
			break;
		case PULSE_EVERY_SIXTY_MINUTES:
			millis = 3600000; // IN_SIXTY_MINUTES
			break;
		default:
			millis = 60000; // IN_ONE_MINUTE
			break;
		}
		return millis;
	}

	/**
	 * Content text is label, a space, then the suffix, e.g. label "A" and suffix "B" give "A B"; a
	 * later setLabel shows only on the next post.
	 */
	private void postNotification() {
		Intent notificationIntent = new Intent(context, serviceClass);
		notificationIntent.setAction(notificationAction);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				notificationIntent, 0);
		Notification.Builder builder = new Notification.Builder(
				context);
		builder.setSmallIcon(smallIcon);
		builder.setContentText(label + " " + notificationSuffix);
		builder.setContentTitle(notificationTitle);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(false);
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Takes effect at the next startPulsing; an alarm already set keeps its schedule.
	 */
	public void setInterval(PulseInterval i) {
		interval = i;
	}
	
	public void setLabel(String newLabel) {
		label = newLabel;
	}

	/**
	 * While running, posts or cancels only on a change; the stored value is used by the next
	 * startPulsing.
	 */
	public void setShowNotification(boolean show) {
		if (attached && running) {
			if (!showNotification && show) {
				postNotification();
			} else if (showNotification && !show) {
				notificationManager.cancel(notificationId);
			}
		}
		showNotification = show;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean attach(Context the_context, Class the_serviceClass,
			String title, String suffix, String action, int icon, String pulse) {
		boolean result = false;
		// Refuses a null context, a second attach or a running generator, returning false without
		// changing fields.
		if (the_context == null || attached || running) {
			return result;
		}
		context = the_context;
		serviceClass = the_serviceClass;
		notificationTitle = title;
		notificationSuffix = suffix;
		notificationAction = action;
		smallIcon = icon;
		notificationId = icon;
		pulseAction = pulse;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		attached = true;
		result = true;
		return result;
	}

	/**
	 * Allowed only while stopped; clears context but keeps the other attached values.
	 */
	public boolean detach() {
		boolean result = false;
		if (attached && !running) {
			context = null;
			attached = false;
			result = true;
		}
		return result;
	}

	public boolean startPulsing() {
		boolean result = false;
		if (attached && !running) {
			Logger.debug("DalriDorService", "PulseGenerator: started");
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Same service, action and request code as in stopPulsing, so the cancel there matches
			// this PendingIntent.
			Intent intent = new Intent(context, serviceClass);
			intent.setAction(pulseAction);
			PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, 0);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				scheduleExact(alarmManager, alarmIntent, c);
			} else {
				long millis = intervalMillis(interval);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						computeNextPulseTime(c, interval), millis, alarmIntent);
			}

			if (showNotification) {
				postNotification();
			}
			running = true;
			result = true;
		}
		return result;
	}

	public boolean stopPulsing() {
		boolean result = false;
		if (attached && running) {
			Logger.debug("DalriDorService", "PulseGenerator: stopped");
			try {
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, serviceClass);
				intent.setAction(pulseAction);
				PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent,
						0);
				alarmManager.cancel(alarmIntent);
				notificationManager.cancel(notificationId);
			} catch (IllegalArgumentException e) {
				Logger.debug("DalriDorService",
						"Pulse generator receiver not unregistered");
			}

			running = false;
			result = true;
		}
		return result;
	}
}
