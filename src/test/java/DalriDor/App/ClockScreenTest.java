/*
 * Robolectric tests that launch the clock activity through AppHost.launch() and check what it
 * shows, what it speaks and what its menus and dialogs start. Each test first writes the settings
 * it needs into the default preferences, because the activity reads them when it starts or
 * restarts. Spoken text is read back through AppHost.spoken(), and timers are run by moving the
 * main looper's clock forward. Dialog buttons are clicked and the looper is then drained, so that
 * started activities and stopped services can be read from the shadows afterwards.
 */
package DalriDor.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The clock screen, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {
	private Application app;
	/**
	 * The app's default preferences, shared with the activity and its service; every test writes
	 * its settings here before launching.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// With the data check turned off, a launch goes straight to the clock instead of first
		// starting the TTS data check; the two data-check tests turn it back on.
		prefs.edit().putBoolean("pref_internal_tts_check_required", false).commit();
	}

	/**
	 * Moves the main looper's clock forward by whole seconds and runs every task due in that span,
	 * so that delayed work posted by the activity, such as the close timer, fires.
	 */
	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Builds a new menu and runs the activity's create and prepare callbacks on it, so the title
	 * reflects the current state (for example, whether the night clock is running); a disabled
	 * item comes back as the marker "disabled" instead of its title.
	 */
	private String menuTitle(DalriDor_2 activity, int id) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id).isEnabled() ? menu.findItem(id).getTitle().toString() : "disabled";
	}

	private AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * The looper is drained after the click so that work posted by the click's listener has run
	 * before the caller asserts on it.
	 */
	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTimeAndDateInTheDisplaySettingsAndBindsTheService() {
		// A colour with no alpha part, such as "#FFA040", must come out on the time view as the
		// opaque colour 0xFFFFA040.
		prefs.edit().putString("pref_list_clock_text_color", "#FFA040")
				.putString("pref_list_clock_background_opacity", "100").commit();
		DalriDor_2 activity = AppHost.launch().get();
		LinearLayout clock = (LinearLayout) activity.findViewById(R.id.digitalClock);
		// The clock layout's children, in order: 0 is the time, 1 is the AM/PM marker and 2 is the
		// full date.
		TextView time = (TextView) clock.getChildAt(0);
		Date now = new Date();
		assertEquals(new SimpleDateFormat("hh:mm").format(now), time.getText().toString());
		assertEquals(new SimpleDateFormat("a").format(now), ((TextView) clock.getChildAt(1)).getText().toString());
		assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(now), ((TextView) clock.getChildAt(2)).getText().toString());
		assertEquals(0xFFFFA040, time.getCurrentTextColor());
		assertEquals(Typeface.BOLD, time.getTypeface().getStyle());
		// A non-null field shows that the activity bound to its service during launch.
		assertNotNull(activity.service);
	}

	@Test
	public void theClockHasAnHourFormatOfItsOwn() {
		// With FORMAL and 24-hour speech and no clock format stored, the display shows "kk:mm" and
		// no marker; under COMMON it shows "hh:mm" with AM/PM. Once the clock's own format is set
		// to 24 hours on the settings screen, it is used even under COMMON.
		prefs.edit().putString("pref_list_speaking_clock_style", "FORMAL").putString("pref_list_time_hour_format", "HourFormat24").commit();
		ActivityController<DalriDor_2> controller = AppHost.launch();
		assertClockShows(controller.get(), "kk:mm", "");
		prefs.edit().putString("pref_list_speaking_clock_style", "COMMON").commit();
		// Stopping and starting again makes the activity read the changed style.
		controller.stop().start();
		assertClockShows(controller.get(), "hh:mm", new SimpleDateFormat("a").format(new Date()));
		shadowOf(controller.get()).clickMenuItem(R.id.opt_preferences);
		// Builds the settings screen from the intent that the Preferences menu started, as a tap
		// on that item would.
		PreferenceMainActivity main = Robolectric.buildActivity(PreferenceMainActivity.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		((ListPreference) main.findPreference("pref_list_clock_hour_format")).setValue("HourFormat24");
		controller.stop().start();
		assertClockShows(controller.get(), "kk:mm", "");
	}

	/**
	 * Formats the current time with the pattern for child 0 and compares child 1 with amPm; amPm
	 * is empty for 24-hour patterns.
	 */
	private static void assertClockShows(DalriDor_2 activity, String pattern, String amPm) {
		LinearLayout clock = (LinearLayout) activity.findViewById(R.id.digitalClock);
		assertEquals(new SimpleDateFormat(pattern).format(new Date()), ((TextView) clock.getChildAt(0)).getText().toString());
		assertEquals(amPm, ((TextView) clock.getChildAt(1)).getText().toString());
	}

	@Test
	public void touchingTheBackgroundSpeaksTheTime() {
		// With speak-on-start off, nothing is spoken until the touch, so anything read afterwards
		// comes from the touch.
		prefs.edit().putBoolean("pref_checkbox_speak_on_start", false).commit();
		DalriDor_2 activity = AppHost.launch().get();
		assertNull(AppHost.spoken());
		activity.findViewById(R.id.mainlayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		String spoken = AppHost.spoken().toLowerCase(Locale.ROOT);
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		// Past the half hour the time may be spoken as minutes to the next hour: at 47 past, the
		// text contains "13". The other words cover times said without a number, such as o'clock,
		// quarter, half, noon and midnight.
		assertTrue(spoken, spoken.contains(Integer.toString(minute <= 30 ? minute : 60 - minute)) || spoken.contains("o'clock")
				|| spoken.contains("quarter") || spoken.contains("half") || spoken.contains("noon") || spoken.contains("midnight"));
	}

	@Test
	public void speakOnStartThenTheCloseTimerClosesTheScreen() {
		// A ten-second close delay: after 9 s the screen is still open, and after 11 s in total it
		// is finishing.
		prefs.edit().putBoolean("pref_checkbox_close_timer", true).putString("pref_list_close_delay", "10").commit();
		DalriDor_2 activity = AppHost.launch().get();
		assertNotNull(AppHost.spoken());
		idle(9);
		assertFalse(activity.isFinishing());
		idle(2);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartChecksTtsDataThenWelcomes() {
		// While the check is required, launching starts the TTS data check and speaks nothing. A
		// passing result clears the flag without a dialog, and within three seconds the welcome
		// message, followed by a space, is spoken.
		prefs.edit().putBoolean("pref_internal_tts_check_required", true).commit();
		DalriDor_2 activity = AppHost.launch().get();
		assertNull(AppHost.spoken());
		Intent check = shadowOf(activity).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertFalse(prefs.getBoolean("pref_internal_tts_check_required", true));
		assertNull(ShadowAlertDialog.getLatestDialog());
		idle(3);
		assertTrue(AppHost.spoken().startsWith(app.getString(R.string.app_welcome_message_en_us) + " "));
	}

	@Test
	public void missingOrFailedTtsDataOffersTheInstall() {
		// Missing data clears the check, a failed check is made again at the next start.
		for (int result : new int[] {TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL}) {
			prefs.edit().putBoolean("pref_internal_tts_check_required", true).commit();
			DalriDor_2 activity = AppHost.launch().get();
			Intent check = shadowOf(activity).getNextStartedActivity();
			shadowOf(activity).receiveResult(check, result, null);
			assertEquals(result == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, prefs.getBoolean("pref_internal_tts_check_required", false));
			// For both results, the dialog's positive button starts the engine's data install.
			press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void nightClockMenuTogglesTheNightClock() {
		// With a proximity sensor the menu item is enabled and reads "start". One click starts the
		// night clock with a single notification and switches the title to "stop"; a second click
		// ends the night clock and removes the notification.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
		DalriDor_2 activity = AppHost.launch().get();
		assertEquals(app.getString(R.string.app_start_night_clock), menuTitle(activity, R.id.opt_night_clock));
		NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		shadowOf(activity).clickMenuItem(R.id.opt_night_clock);
		assertTrue(activity.service.isNightClockRunning());
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(app.getString(R.string.app_stop_night_clock), menuTitle(activity, R.id.opt_night_clock));

		shadowOf(activity).clickMenuItem(R.id.opt_night_clock);
		assertFalse(activity.service.isNightClockRunning());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void nightClockMenuIsDisabledWithoutProximitySensor() {
		// Without the sensor, the item is disabled, and clicking it anyway leaves the night clock
		// stopped.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, false);
		DalriDor_2 activity = AppHost.launch().get();
		assertEquals("disabled", menuTitle(activity, R.id.opt_night_clock));
		shadowOf(activity).clickMenuItem(R.id.opt_night_clock);
		assertFalse(activity.service.isNightClockRunning());
	}

	@Test
	public void speakingClockMenuAsksTheIntervalAndSchedulesIt() {
		DalriDor_2 activity = AppHost.launch().get();
		// The start-up announcement is read here, so that the next read after the dialog is the
		// confirmation of the chosen interval.
		AppHost.spoken();
		shadowOf(activity).clickMenuItem(R.id.opt_speaking_clock);
		// The interval dialog: choose "every ten minutes".
		shadowOf(latestDialog()).clickOnItem(4);
		assertTrue(activity.service.isPulseGeneratorRunning());
		assertEquals(app.getString(R.string.app_stop_speaking_clock), menuTitle(activity, R.id.opt_speaking_clock));
		assertEquals(app.getString(R.string.app_notification_title_pulse_generator) + " "
				+ app.getString(R.string.app_pulse_generator_interval_5), AppHost.spoken());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		Calendar next = Calendar.getInstance();
		// The next alarm falls on a whole ten-minute boundary, at second 0.
		next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(0, next.get(Calendar.MINUTE) % 10);
		assertEquals(0, next.get(Calendar.SECOND));

		// A second click stops the pulse, cancels every alarm and stores false in the
		// speaking-clock flag.
		shadowOf(activity).clickMenuItem(R.id.opt_speaking_clock);
		assertFalse(activity.service.isPulseGeneratorRunning());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(prefs.getBoolean("pref_internal_speaking_clock", true));
	}

	@Test
	public void infoShowsTheVersionAndRateAndFeedbackSendTheirIntents() {
		DalriDor_2 activity = AppHost.launch().get();
		shadowOf(activity).clickMenuItem(R.id.opt_info);
		AlertDialog info = latestDialog();
		// The info dialog shows the version name; its neutral button opens the store's details
		// page for the app's package.
		assertEquals("1.0", ((TextView) info.findViewById(R.id.versionName)).getText().toString());
		press(info, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://details?id=DalriDor.App", shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(activity).clickMenuItem(R.id.opt_info);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The negative button starts a chooser whose wrapped intent is ACTION_SEND, carrying a
		// report. The report lists the version and the stored settings without their "pref_"
		// prefix, so the setUp value appears as "internal_tts_check_required: false".
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("Version: 1.0") && report.contains("internal_tts_check_required: false"));
	}

	@Test
	public void rateWithoutAStoreShowsAToast() {
		DalriDor_2 activity = AppHost.launch().get();
		// With activity checking on, starting an intent that no activity resolves throws, so the
		// store link fails and the toast is shown instead.
		shadowOf(app).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.opt_info);
		press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(app.getString(R.string.app_tts_play_store_activity_missing), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closeAsksOnceThenClosesAtOnce() {
		// The first close request asks: "no" keeps the screen open. The second request finishes at
		// once without a dialog and stops DalriDorService.
		DalriDor_2 activity = AppHost.launch().get();
		shadowOf(activity).clickMenuItem(R.id.opt_close);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(R.id.opt_close);
		assertTrue(activity.isFinishing());
		assertEquals(DalriDorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void closeDialogYesStopsTheServiceAndCloses() {
		DalriDor_2 activity = AppHost.launch().get();
		shadowOf(activity).clickMenuItem(R.id.opt_close);
		// Answering "yes" both finishes the screen and stops the service.
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNotNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void backClosesTheScreen() {
		DalriDor_2 activity = AppHost.launch().get();
		// Back finishes the screen but leaves the service running.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void theTimeIsSpokenInTheLanguageSet() {
		// German is made available to the engine, and with the intro text on, the spoken time
		// begins with the German intro.
		prefs.edit().putString("pref_list_language", "de_DE").putBoolean("pref_checkbox_intro_text", true).commit();
		ShadowTextToSpeech.addLanguageAvailability(new Locale("de"));
		AppHost.launch();
		assertTrue(AppHost.spoken().startsWith("Es ist "));
	}
}
