/*
 * Robolectric tests of the settings screens, each reached the way a person would: the app starts,
 * the clock's Preferences menu opens the main screen, and that screen's entries open the audio and
 * control screens. Preferences are clicked in each screen's list, then the stored value, the shown
 * summary and the effect on the running clock screen or service are checked. startApp creates the
 * service and launches the clock, then consumes the launch announcement, so said() reports only
 * later speech. Because each utterance gets its own TextToSpeech, said() tells new speech apart by
 * comparing instances, and heard holds the last instance already reported.
 */
package DalriDor.App;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/**
 * The settings screens, reached as a person does: the app starts, the clock
 * screen's Preferences menu opens the main settings screen, whose entries lead on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private static final String STYLE = "pref_list_speaking_clock_style", RINGER = "pref_checkbox_list_ringer_mode",
			INTRO = "pref_preference_intro_sound", SHAKE = "pref_screen_shake_detector_trigger";
	private Application app;
	private SharedPreferences prefs;
	private DalriDor_2 clock;
	/**
	 * The last TextToSpeech instance that said() has reported; said() returns null until a newer
	 * one appears.
	 */
	private TextToSpeech heard;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("pref_internal_tts_check_required", false).commit();
		// German is made available for the language test, and an accelerometer exists for the
		// shake tests.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("de"));
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AppHost.createService();
		clock = AppHost.launch().get();
		// Reading the launch announcement also sets heard to that announcement's instance.
		assertNotNull(said()); // the start's announcement
	}

	@Test // 23
	public void mainScreenOpensFromMenuLeadsToAudioAndControlAndHoldsClockSettings() {
		PreferenceMainActivity main = openMain();
		entry(main, R.string.pref_screen_title_audio, PreferenceAudioActivity.class);
		entry(main, R.string.pref_screen_title_control, PreferenceControlActivity.class);
		assertNotNull(touchClock());
		// Speak-on-touch defaults to checked, so one click unchecks and stores false, and the open
		// clock screen stops speaking on touch without restarting.
		click(main.getListView(), "pref_checkbox_speak_on_touch");
		assertFalse(prefs.getBoolean("pref_checkbox_speak_on_touch", true));
		assertNull(touchClock()); // the clock screen follows its setting
	}

	@Test // 24 a
	public void volumeSeekBarOkSavesValueAndSummaryFollows() {
		PreferenceAudioActivity audio = openAudio().get();
		click(audio.getListView(), "pref_preference_tts_volume");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekbarid);
		// The seek bar's progress is one below the shown and stored value: progress 74 displays
		// and saves 75.
		bar.setProgress(74);
		assertEquals("75%", ((TextView) dialog.findViewById(R.id.value)).getText().toString());
		press(dialog);
		assertEquals(75, prefs.getInt("pref_preference_tts_volume", 0));
		assertEquals("75%", summary(audio, "pref_preference_tts_volume"));
	}

	@Test // 24 b
	public void ringerModeDialogStoresCheckedModesAndSummaryListsThem() {
		PreferenceAudioActivity audio = openAudio().get();
		click(audio.getListView(), RINGER);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView modes = dialog.getListView();
		assertTrue(!modes.isItemChecked(0) && modes.isItemChecked(1) && modes.isItemChecked(2)); // vibrate, normal
		// The defaults have Silent unchecked and the others checked; clicking 0 checks Silent and
		// clicking 1 unchecks Vibrate, leaving the indices "0,2".
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		press(dialog);
		assertEquals("0,2", prefs.getString(RINGER, null));
		assertEquals("Silent, Normal - " + str(R.string.pref_list_summary_ringer_mode), summary(audio, RINGER));

		click(audio.getListView(), RINGER);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Unchecking Silent and Normal leaves nothing checked, which is stored as an empty string
		// and given its own summary.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		press(dialog);
		assertEquals("", prefs.getString(RINGER, null));
		assertEquals(str(R.string.pref_list_summary_no_ringer_mode_selected), summary(audio, RINGER));
	}

	@Test // 24 c
	public void chosenLanguageIsSpokenByNameAndTheNextTimeIsInIt() {
		PreferenceAudioActivity audio = openAudio().get();
		((ListPreference) audio.findPreference("pref_list_language")).setValue("de_DE");
		idle();
		assertEquals(str(R.string.pref_list_language_summary_de_de), said());
		assertEquals(new Locale("de"), shadowOf(heard).getCurrentLanguage());
		String time = touchClock(); // the common style ends with the part of day
		assertTrue(time, time.matches(".*(nachts|morgens|nachmittags|abends|Mittag|Mitternacht)"));
	}

	@Test // 24 d
	public void styleAndHourFormatChangeTheExampleThatTheServiceSpeaks() {
		ActivityController<PreferenceAudioActivity> audio = openAudio();
		// Each example is compared with what a touch speaks in the same minute, so the summary and
		// the spoken time describe the same moment.
		String common = exampleSpoken(audio, minuteNow(), R.string.pref_list_summary_speaking_clock_style_2);
		long minute = minuteNow();
		((ListPreference) audio.get().findPreference(STYLE)).setValue("FORMAL");
		((ListPreference) audio.get().findPreference("pref_list_time_hour_format")).setValue("HourFormat24");
		idle();
		String formal24 = exampleSpoken(audio, minute, R.string.pref_list_summary_speaking_clock_style_1);
		assertNotEquals(common, formal24);
		// The formal 24-hour form is digits followed by "oh d", two digits, or "hundred", e.g. "13
		// oh 5".
		assertTrue(formal24, formal24.matches("\\d+ (oh \\d|\\d\\d|hundred)"));
	}

	@Test // 24 e
	public void ttsSettingsWithoutHandlerShowFailureToast() {
		PreferenceAudioActivity audio = openAudio().get();
		// With activity checking on, the TTS settings intent resolves to no activity, and the
		// screen shows the failure toast.
		shadowOf(app).checkActivities(true);
		click(audio.getListView(), "pref_preference_speech_tts_settings");
		assertEquals(str(R.string.app_open_tts_setting_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test // 24 f
	public void pickedIntroSoundIsStoredAndNamed() {
		PreferenceAudioActivity audio = openAudio().get();
		assertEquals(str(R.string.pref_preference_summary_no_intro_sound), summary(audio, INTRO));
		click(audio.getListView(), INTRO);
		// The entry opens the system ringtone picker for a result; the result carries the picked
		// URI back.
		Intent picker = shadowOf(audio).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(audio).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		idle();
		assertEquals(sound.toString(), prefs.getString(INTRO, null));
		String shown = summary(audio, INTRO), after = app.getString(R.string.pref_preference_summary_intro_sound, "");
		// The summary template filled with an empty name gives the fixed ending, so the shown
		// summary must end with it and be longer, meaning a sound name was put in front.
		assertTrue(shown, shown.endsWith(after) && shown.length() > after.length());
	}

	@Test // 25
	public void controlScreenDisablesSensorEntriesWithoutTheSensors() {
		// Without proximity or acceleration features, all three sensor entries are disabled: the
		// first two show the proximity message and the shake entry shows the acceleration one.
		PreferenceControlActivity control = openControl(false);
		String none = str(R.string.app_proximity_sensor_not_available);
		assertSensorEntries(control, false, none, none, str(R.string.app_acceleration_sensor_not_available));
	}

	@Test // 25, 21
	public void controlScreenWithSensorsEnablesThemAndShakeSettingReachesServiceAtOnce() {
		PreferenceControlActivity control = openControl(true);
		// With the sensors present, the entries are enabled and have no summary, which
		// String.valueOf turns into "null".
		assertSensorEntries(control, true, "null", "null", "null");
		assertNull(shake());
		click(control.getListView(), SHAKE);
		// The shake entry is a nested screen; its items are listed in the dialog it opens, not in
		// the control screen's own list.
		ListView shakeList = ((PreferenceScreen) control.findPreference(SHAKE)).getDialog().findViewById(android.R.id.list);
		click(shakeList, "pref_checkbox_shake_detector");
		assertTrue(prefs.getBoolean("pref_checkbox_shake_detector", false));
		assertNotNull(shake()); // the running service speaks the time on a shake
	}

	private String str(int id) {
		return app.getString(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long minuteNow() {
		// Whole minutes since the epoch, used to notice a minute turning between two reads.
		return Calendar.getInstance().getTimeInMillis() / 60000;
	}

	/** What was said since the last call, or null; each utterance has its own TextToSpeech. */
	private String said() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts == null || tts == heard) {
			return null;
		}
		heard = tts;
		return AppHost.spoken();
	}

	private String touchClock() {
		clock.findViewById(R.id.mainlayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
		idle();
		return said();
	}

	/** Two jolts of about 3 g, 300 ms apart; returns what the app then said. */
	private String shake() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Each jolt is 30 m/s² on one axis, about 3 g, and the looper moves 300 ms after each so
		// the service's timing runs.
		for (int i = 0; i < 2; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { 30, 0, 0 })
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		return said();
	}

	private PreferenceMainActivity openMain() {
		shadowOf(clock).clickMenuItem(R.id.opt_preferences);
		Intent intent = shadowOf(clock).getNextStartedActivity();
		assertEquals(PreferenceMainActivity.class.getName(), intent.getComponent().getClassName());
		return build(PreferenceMainActivity.class, intent).get();
	}

	/** Clicks the main screen's entry with this title; returns the intent it started, for that screen. */
	private Intent entry(PreferenceMainActivity main, int title, Class<?> screen) {
		click(main.getListView(), str(title));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Resolving the intent checks that the target screen is declared, so it can really be
		// opened.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		return intent;
	}

	private <T extends Activity> ActivityController<T> open(Class<T> screen, int title) {
		return build(screen, entry(openMain(), title, screen));
	}

	private static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume; the idle then runs work it
		// posts, such as summary updates.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return controller;
	}

	private ActivityController<PreferenceAudioActivity> openAudio() {
		return open(PreferenceAudioActivity.class, R.string.pref_screen_title_audio);
	}

	private PreferenceControlActivity openControl(boolean sensors) {
		// Both features are set before the screen is built, since the entries are enabled or
		// disabled when it opens.
		for (String feature : new String[] { PackageManager.FEATURE_SENSOR_PROXIMITY, PackageManager.FEATURE_SENSOR_ACCELEROMETER }) {
			shadowOf(app.getPackageManager()).setSystemFeature(feature, sensors);
		}
		return open(PreferenceControlActivity.class, R.string.pref_screen_title_control).get();
	}

	/** Clicks the listed preference with this key or title, as a finger does. */
	private static void click(ListView list, String keyOrTitle) {
		// Matches either the key or the title; String.valueOf turns a missing title into "null",
		// so the comparison does not throw. The test fails when nothing matches.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Preference && (keyOrTitle.equals(((Preference) item).getKey())
					|| keyOrTitle.equals(String.valueOf(((Preference) item).getTitle())))) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		fail(keyOrTitle + " is not listed");
	}

	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String summary(PreferenceActivity screen, String key) {
		// A null summary comes back as the text "null".
		return String.valueOf(screen.findPreference(key).getSummary());
	}

	/** Checks the style entry's summary "style - example" against what a touch then speaks (in one minute). */
	private String exampleSpoken(ActivityController<PreferenceAudioActivity> audio, long minute, int style) {
		String shown = summary(audio.get(), STYLE), spoken = touchClock();
		// If the minute turned between the caller's read and the touch, the summary is refreshed
		// and both are read again for the new minute.
		if (minute != minuteNow()) {
			minute = minuteNow();
			audio.pause().resume(); // refreshes the summary
			return exampleSpoken(audio, minute, style);
		}
		assertEquals(str(style) + " - " + spoken, shown);
		return spoken;
	}

	private static void assertSensorEntries(PreferenceActivity screen, boolean enabled, String... summaries) {
		// The summaries are given in the same order as these keys.
		String[] keys = { "pref_screen_night_clock", "pref_screen_proximity_trigger", SHAKE };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], enabled, screen.findPreference(keys[i]).isEnabled());
			assertEquals(keys[i], summaries[i], summary(screen, keys[i]));
		}
	}
}
