/*
 * Shows the current time, an AM/PM line only for a 12-hour pattern, and the full date in three
 * stacked text views. While attached to a window it listens for minute ticks and for time and time
 * zone changes, and redraws through refresh(). Pattern and locale changes show at the next
 * refresh, while color, style and shadow setters change the views at once.
 */
package DalriDor.App.Clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Digital clock of the main screen: the time, the AM/PM marker on the 12-hour clock and the date.
 * The setters take effect at the next refresh; it refreshes itself while attached to a window.
 */
public class CustomDigitalClock extends LinearLayout {
	private final TextView time;
	private final TextView timeOfDay;
	private final TextView date;
	/**
	 * "kk" counts hours 1 to 24, so midnight shows as "24:00".
	 */
	private String hourFormat = "kk:mm";
	private Locale locale = Locale.getDefault();

	/**
	 * Kept in a field so the very object registered on attach can be unregistered on detach.
	 */
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Added in this order, so the time sits above the part of day and the date; the sizes are
		// scaled pixels.
		time = addText(context, 96);
		timeOfDay = addText(context, 24);
		date = addText(context, 24);
	}

	private TextView addText(Context context, float size) {
		TextView text = new TextView(context);
		text.setTextSize(size);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(text);
		return text;
	}

	/**
	 * @param pattern "kk:mm" for the 24-hour clock or "hh:mm" for the 12-hour clock
	 */
	public void setHourFormat(String pattern) {
		hourFormat = pattern;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void refresh() {
		Date now = new Date();
		time.setText(new SimpleDateFormat(hourFormat, locale).format(now));
		// Only a pattern starting with lowercase "h" counts as 12-hour: "hh:mm" shows e.g. "PM"
		// under the time, while "kk:mm" hides that line with GONE so it takes no space.
		boolean twelveHours = hourFormat.startsWith("h");
		timeOfDay.setText(twelveHours ? new SimpleDateFormat("a", locale).format(now) : "");
		timeOfDay.setVisibility(twelveHours ? VISIBLE : GONE);
		date.setText(DateFormat.getDateInstance(DateFormat.FULL, locale).format(now));
	}

	public void setTextColor(int color) {
		time.setTextColor(color);
		timeOfDay.setTextColor(color);
		date.setTextColor(color);
	}

	public void setTimeTextStyle(int style) {
		time.setTypeface(Typeface.defaultFromStyle(style));
	}

	public void setTimeOfDayTextStyle(int style) {
		timeOfDay.setTypeface(Typeface.defaultFromStyle(style));
	}

	public void setDateTextStyle(int style) {
		date.setTypeface(Typeface.defaultFromStyle(style));
	}

	public void setTextShadow(float radius, float dx, float dy, int color) {
		time.setShadowLayer(radius, dx, dy, color);
		timeOfDay.setShadowLayer(radius, dx, dy, color);
		date.setShadowLayer(radius, dx, dy, color);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// TIME_TICK comes once a minute and only to receivers registered at runtime; the refresh()
		// right after fills the views without waiting for the first tick.
		getContext().registerReceiver(timeReceiver, filter);
		refresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration on attach; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getContext().unregisterReceiver(timeReceiver);
	}
}
