package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's notification builder under its shrunk name, which no
 * registry serves. It hands every call on to android.app.Notification.Builder.
 */
public class af {
	private final Notification.Builder builder;

	public af(Context context) {
		builder = new Notification.Builder(context);
	}

	/** Small icon. */
	public af a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** Content title. */
	public af a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** Content text. */
	public af b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** Content intent. */
	public af a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** Auto-cancel. */
	public af a(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	/** Builds the notification. */
	public Notification a() {
		return builder.build();
	}
}
