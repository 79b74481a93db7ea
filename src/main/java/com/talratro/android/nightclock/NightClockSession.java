/*
 * Runs one night-clock session: start records context, target classes and notification text and
 * creates a screen-bright wake lock, counting as started only if the lock exists. showActivity
 * brings up or launches the activity and posts an uncleared notification, hideActivity cancels it,
 * relaunchActivity restarts the activity and briefly wakes the screen, and stop releases the lock.
 * Extra windows added through addActivity are finished on forced show, forced hide and relaunch.
 * Most calls return false until start succeeds.
 */
package com.talratro.android.nightclock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.talratro.android.timer.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Management of Night Clock Session visibility and its wake lock.
 */
public class NightClockSession {
	private PowerManager.WakeLock wakeLock = null;	
	private Activity activity = null;
	private List activities = null;
	private Context context = null;
	private boolean showing = false;
	private boolean started = false;
	private NotificationManager notificationManager = null; 
	private boolean showNotification = true;
	// Class of the service started from the notification
	private Class serviceClass = null;
	// Class of the activity to show
	private Class activityClass = null; 
	private String notificationTitle = "";
	private String notificationText = "";
	private String notificationAction = "";
	private int smallIcon = 0;
	/**
	 * Set to the icon id by start and used for both notify and cancel.
	 */
	private int notificationId = 0;

	private void setStarted(boolean started) {
		this.started = started;
	}
	
	private void setShowing(boolean showing) {
		this.showing = showing;
	}	
	
	/**
	 * Finishes every non-null tracked activity but leaves the entries in the list; only
	 * removeActivity removes them.
	 */
	private void clearActivities() {
		if (activities != null && !activities.isEmpty()) {
			Logger.debug("DalriDorService", "Clear activity history");	
			ListIterator it = activities.listIterator();
			while (it.hasNext()) {
				Activity act = (Activity) it.next();
				if (act != null) {
					act.finish();
				}
			}
		}
	}
	
	/**
	 * Needs start to have run, since it uses context and notificationManager; tapping starts
	 * serviceClass with notificationAction, and FLAG_NO_CLEAR replaces the built flags so the user
	 * cannot clear it.
	 */
	private void postNotification() {
		Intent notificationIntent = new Intent(context, serviceClass);
		notificationIntent.setAction(notificationAction);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				notificationIntent, 0);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(smallIcon);
		builder.setContentText(notificationText);
		builder.setContentTitle(notificationTitle);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(false);
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;	
		notificationManager.notify(notificationId, notification);
	}	
	
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Guarded by isStarted because the list is null before start.
	 */
	public boolean addActivity(Activity actWindow) {
		boolean result = false;
		if (isStarted()) {
			result = activities.add(actWindow);
		}
		return result;
	}
	
	public boolean start(Context the_context,
			Class the_serviceClass,
			Class the_activityClass,
			String title,
			String text,
			String action,
			int icon) {
		
		// An early return reports the current started value, so a second start while running
		// returns true without changing anything.
		if ((the_context == null) || isStarted() || isShowing()) {
			return isStarted();
		}

		context = the_context;
		serviceClass = the_serviceClass;
		activityClass = the_activityClass;

		notificationTitle = title;
		notificationText = text;
		notificationAction = action;
		smallIcon = icon;
		notificationId = icon;
		
		activities = new ArrayList();
		

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		if (pm != null) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired and
			// ON_AFTER_RELEASE keeps it on a little after release; relaunchActivity depends on
			// both.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE,
					"DalriDorService");

			if (wakeLock != null) {
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				setStarted(true);
			}
		}
		
		return isStarted();
	}

	public boolean showActivity(boolean forceBringToFront) {
		boolean result = false;
		if (isStarted()) {
			result = true;
			if (forceBringToFront) {
				// With an activity already set nothing is launched; otherwise a new task is needed
				// because context need not be an Activity.
				if (activity != null) {
					Logger.debug("DalriDorService", "NightClock: activity != null");
					activity.getCurrentFocus();
				} else {
					Logger.debug("DalriDorService", "NightClock: activity == null");
					Intent intent = new Intent(context, activityClass);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				clearActivities();
			} 
			if (showNotification) {
				postNotification();
			}
			// Marked showing even when nothing was brought to front.
			setShowing(true);
		}
		return result;
	}
	
	public boolean isShowing() {
		return showing;
	}	

	public boolean removeActivity(Activity actWindow) {
		boolean result = false;
		if (isStarted()) {
			result = activities.remove(actWindow);
		}
		return result;
	}

	public boolean hideActivity(boolean forceFinish) {
		boolean result = false;
		if (isStarted()) {
			if (forceFinish && (activity != null)) {
				activity.finish();
				clearActivities();
			}
			// Cancelled regardless of showNotification.
			notificationManager.cancel(notificationId);
			setShowing(false);
			result = true;
		}
		return result;
	}

	public void setActivity(Activity act) {
		activity = act;
	}
	
	/**
	 * While started, posts or cancels only on a change; the value is stored either way, and
	 * posting happens even if the session is not showing.
	 */
	public void setShowNotification(boolean show) {
		if (started) {
			if (!showNotification && show) {
				postNotification();
			} else if (showNotification && !show) {
				notificationManager.cancel(notificationId);
			}
		}
		showNotification = show;
	}
	
	public boolean isWakeLockHeld() {
		return wakeLock.isHeld();
	}
	
	/**
	 * Restarts the activity while the session is showing and briefly wakes
	 * the screen.
	 */
	public boolean relaunchActivity() {
		boolean result = false;
		if (started && showing) {
			clearActivities();
			if (activity != null) {
				activity.finish();
			}
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			result = true;

			// Acquiring wakes the screen and releasing at once lets ON_AFTER_RELEASE keep it lit
			// briefly; skipped if the lock is already held, so an existing hold is not released.
			if (!isWakeLockHeld()) {
				wakeLock.acquire();
				wakeLock.release();
			}
		}
		return result;
	}

	
	/**
	 * Only the wake lock, started and showing are touched. The notification keeps its state.
	 */
	public boolean stop() {
		boolean result = false;
		
		// Context, classes and the activity list are kept; with started and showing both false,
		// start may run again and replace them.
		if (isStarted()) {
			if (isWakeLockHeld()) {
				wakeLock.release();
			}
			setStarted(false);
			setShowing(false);
			result = true;
		}
		return result;
	}
}
