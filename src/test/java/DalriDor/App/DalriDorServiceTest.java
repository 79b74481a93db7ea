/*
 * Robolectric tests of DalriDorService, driven through the intents, broadcasts, alarms,
 * notifications, sensor events and key events that the system or the user would send. setUp fixes
 * English, the FORMAL style and 24-hour time, so that time() can predict exactly what an
 * announcement says. Tests then change settings with set() before or after start() creates the
 * service, and advance the main looper's clock with idleFor() to let timers and posted callbacks
 * run. Results are read from the shadows: scheduled alarms, notifications, started activities,
 * broadcasts and the last TextToSpeech instance.
 */
package DalriDor.App;

import static org.junit.Assert.*;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talratro.android.mediabutton.MediaButtonReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** DalriDorService's work, reached through the app's own joins as the user or the system would. */
@RunWith(RobolectricTestRunner.class)
public class DalriDorServiceTest {
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Set by start(); null until a test calls it.
	 */
	private DalriDorService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// TTS check done; plain 24-hour English ("13 oh 5") for checking the spoken time.
		prefs.edit().putBoolean("pref_internal_tts_check_required", false).putString("pref_list_language", "en_US")
				.putString("pref_list_speaking_clock_style", "FORMAL").putString("pref_list_time_hour_format", "HourFormat24")
				.commit();
	}

	@Test
	public void pulseSpeaksOnEachBoundaryUntilItsNotificationStopsIt() {
		set("pref_internal_speaking_clock", true);
		// With the speaking-clock flag stored, the service schedules the pulse at creation, on the
		// next five-minute boundary, with one notification.
		start();
		ScheduledAlarm alarm = pulseAlarm();
		assertAlarmAt(alarm, 5, 0);
		assertEquals(1, notifications().size());
		shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm); // starts the service
		// Firing removes the one-shot alarm; the next one is set only once the service handles the
		// intent that the alarm started.
		assertNull(pulseAlarm());
		// Hands the started intent to the service, as the system would after the alarm.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		assertSaysTime("", AppHost.spoken());
		assertAlarmAt(pulseAlarm(), 5, 0);
		// Tapping the notification stops the pulse, cancels its alarm, clears the stored flag and
		// removes the notification.
		tapNotification();
		assertNull(pulseAlarm());
		assertFalse(service.isPulseGeneratorRunning() || prefs.getBoolean("pref_internal_speaking_clock", true));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void announceTimeActionSpeaksTheTime() {
		start();
		Intent intent = new Intent("dalridor.app.ACTION_ANNOUNCE_TIME"); // as another app sends it
		// The manifest routes the public announce action to DalriDorService, so other apps can
		// reach it with an implicit intent.
		assertEquals(DalriDorService.class.getName(), app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name);
		service.onStartCommand(intent, 0, 1);
		assertSaysTime("", AppHost.spoken());
	}

	@Test
	public void chargerShowsNightClockWhoseWaveDoesTheChosenAction() {
		set("pref_internal_night_clock", true);
		set("pref_checkbox_power", true);
		Sensor proximity = proximityWithScreenOff();
		start();
		// A charger leaving does not show the night clock, even with its flag stored.
		broadcast(Intent.ACTION_POWER_DISCONNECTED);
		assertFalse(service.isNightClockRunning());
		assertTrue(notifications().isEmpty());
		set("pref_internal_night_clock", false); // the charger alone shows it
		// With the flag cleared, connecting the charger alone starts the night clock and its
		// notification; the tap then ends both.
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertTrue(service.isNightClockRunning());
		assertEquals(1, notifications().size());
		tapNotification();
		assertFalse(service.isNightClockRunning());
		assertTrue(notifications().isEmpty());

		broadcast(Intent.ACTION_POWER_CONNECTED);
		set("pref_list_night_clock_proximity_action", "3"); // relaunch only
		// Action "3" only relaunches the clock screen: the activity starts and no TextToSpeech is
		// created at all.
		wave(proximity, 300);
		assertEquals(DalriDor_2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(lastTts());
		set("pref_list_night_clock_proximity_action", "2"); // speak only
		// Action "2" only speaks: the time is said and no activity starts.
		wave(proximity, 300);
		assertSaysTime("", AppHost.spoken());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void proximityWaveSpeaksOnlyWithinTheSpeed() {
		set("pref_checkbox_proximity", true);
		Sensor proximity = proximityWithScreenOff();
		start();
		wave(proximity, 2000); // slower than the default 1500 ms
		assertNull(lastTts());
		// A near-then-far wave of 300 ms is fast enough to speak.
		wave(proximity, 300);
		assertSaysTime("", AppHost.spoken());
	}

	@Test
	public void twoShakesSpeakOneDoesNot() {
		set("pref_checkbox_shake_detector", true);
		set("pref_preference_shake_counter", "2");
		Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
		start();
		sense(accelerometer, 30f, 0f, 0f); // about 3 g, above the 2 g default
		idleFor(2000); // the count starts over
		assertNull(lastTts());
		// These two jolts are 400 ms apart, well inside the 2000 ms pause that reset the first
		// one, and the second completes the count of two.
		sense(accelerometer, 30f, 0f, 0f);
		idleFor(400);
		sense(accelerometer, 30f, 0f, 0f);
		assertSaysTime("", AppHost.spoken());
	}

	@Test
	public void powerButtonOffAndOnWithinTheDelaySpeaks() {
		set("pref_checkbox_power_button", true);
		start();
		// The screen stays off for 3000 ms, longer than the delay, so nothing is spoken.
		pressPower(3000); // past the 2 s delay
		assertNull(lastTts());
		pressPower(1000);
		assertSaysTime("", AppHost.spoken());
		TextToSpeech first = lastTts();
		pressPower(1500); // the first press's timer would end meanwhile
		// A new TextToSpeech instance shows that the third press was spoken anew and not swallowed
		// by the second one's timer.
		assertNotSame(first, lastTts());
		assertSaysTime("", AppHost.spoken());
	}

	@Test
	public void headsetStartsSpeakingClockAndTakesMediaButtonsUntilUnplugged() {
		set("pref_checkbox_speaking_clock_headset", true);
		set("pref_list_headset_hook_button", "1");
		start();
		ComponentName receiver = new ComponentName(app, MediaButtonReceiver.class);
		// With the headset setting on, plugging in (state 1) starts the pulse on a five-minute
		// boundary and enables the manifest's media button receiver; unplugging (state 0) undoes
		// both.
		plug(1);
		assertTrue(service.isPulseGeneratorRunning());
		assertAlarmAt(pulseAlarm(), 5, 0);
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
		plug(0);
		assertFalse(service.isPulseGeneratorRunning());
		assertNull(pulseAlarm());
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
	}

	@Test
	public void hookDoubleClickSpeaksAndSingleClickGoesToTheStoredReceiver() {
		// Robolectric gives a broadcast for another app's component to every receiver of its action.
		for (ShadowApplication.Wrapper w : new ArrayList<ShadowApplication.Wrapper>(shadowOf(app).getRegisteredReceivers())) {
			if (w.broadcastReceiver instanceof MediaButtonReceiver) {
				app.unregisterReceiver(w.broadcastReceiver);
			}
		}
		set("pref_list_headset_hook_button", "2");
		set("pref_internal_media_button_receiver", "other.app/.Receiver");
		// The stored receiver is a flattened component name: "other.app/.Receiver" unflattens to
		// the class other.app.Receiver.
		start();
		plug(1);
		// Hook mode "2": a double click speaks the time. A single click speaks nothing, so the
		// TextToSpeech instance stays the same, and is passed on to the stored receiver as one
		// DOWN and one UP event.
		click(2);
		assertSaysTime("", AppHost.spoken());
		TextToSpeech spoke = lastTts();
		click(1);
		assertSame(spoke, lastTts());
		List<KeyEvent> passed = new ArrayList<KeyEvent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (new ComponentName("other.app", "other.app.Receiver").equals(intent.getComponent())) {
				passed.add((KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
			}
		}
		assertEquals(2, passed.size());
		assertEquals(KeyEvent.ACTION_DOWN, passed.get(0).getAction());
		assertEquals(KeyEvent.ACTION_UP, passed.get(1).getAction());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, passed.get(1).getKeyCode());
	}

	@Test
	public void ringingStopsTriggersAndCallEndRestoresThemFromTheSettings() {
		set("pref_internal_speaking_clock", true);
		set("pref_list_speaking_clock_interval", "1"); // even minutes
		set("pref_checkbox_power_button", true);
		start();
		// Ringing cancels the pulse alarm and stops the pulse, and the power-button trigger is
		// ignored for the length of the call.
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertNull(pulseAlarm());
		assertFalse(service.isPulseGeneratorRunning());
		pressPower(500);
		assertNull(lastTts());
		set("pref_list_speaking_clock_interval", "2"); // odd minutes, chosen during the call
		// When the call ends, the triggers are restored from the settings as they are then: the
		// interval changed during the call, so the alarm falls on an odd minute.
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertAlarmAt(pulseAlarm(), 2, 1);
		pressPower(500);
		assertSaysTime("", AppHost.spoken());
		ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
		PhoneStateListener heard = telephony.getListener();
		service.onDestroy(); // lets go of the call state
		// Robolectric keeps the last listener object, so letting go shows up as that listener's
		// event flags dropping to LISTEN_NONE.
		assertSame(heard, telephony.getListener());
		assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
	}

	@Test
	public void missingLanguageToastsWithoutScreenAndOffersTheStoreWithIt() {
		set("pref_list_language", "de_DE");
		set("pref_checkbox_system_independent_volume", true);
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		start();
		announce();
		assertNull(AppHost.spoken());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(app.getString(R.string.app_install_tts_data_title), ShadowToast.getTextOfLatestToast());
		DalriDor_2 activity = AppHost.launch().get();
		AppHost.spoken(); // the start-up announcement is made without the screen
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Once the clock screen is up, a touch shows a dialog naming the missing language by its
		// display name.
		activity.findViewById(R.id.mainlayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
		assertNull(AppHost.spoken());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("German (Germany)"));
	}

	@Test
	public void changedSettingsShapeTheNextAnnouncement() {
		set("pref_list_speaking_clock_style", "COMMON");
		set("pref_list_time_hour_format", "HourFormat12");
		start();
		set("pref_list_speaking_clock_style", "FORMAL");
		set("pref_list_time_hour_format", "HourFormat24");
		set("pref_checkbox_intro_text", true);
		announce();
		assertSaysTime("It is ", AppHost.spoken());
	}

	@Test
	@Config(shadows = Engine.class)
	public void introSoundPlaysBeforeTheTimeAfterARestart() throws Exception {
		// The media info gives the sound a 1200 ms length, which the service turns into silence
		// before the text.
		Uri sound = Uri.parse("content://media/internal/audio/media/7");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1200, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The list is static, so it would otherwise keep entries from an earlier test in the same
		// run.
		Engine.silences.clear();
		set("pref_preference_intro_sound", sound.toString());
		start();
		announce();
		assertSaysTime("", AppHost.spoken());
		assertEquals(1, players.size());
		assertEquals(sound, players.get(0).getSourceUri());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Two silences are recorded: one as long as the sound, before the text, and a fixed 300 ms
		// after it.
		assertEquals("[1200 ms before the text, 300 ms after]", Engine.silences.toString());
	}

	@Test
	@Config(shadows = Engine.class)
	public void speechFollowsTheRingerModesAndSetsItsOwnVolumeUntilDone() {
		set("pref_checkbox_system_independent_volume", true);
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// In silent ringer mode, the announcement is dropped.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		set("pref_internal_tts_check_required", true);
		start();
		announce();
		assertNull(AppHost.spoken());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// setInitStatus with a passing result ends the pending data check, after which the engine
		// is created.
		announce(); // the data check is pending: no engine, the level stays
		assertNull(lastTts());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		service.setInitStatus(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		announce();
		assertSaysTime("", AppHost.spoken());
		// The default volume, 50 % of the maximum, while speaking; the old level once done.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The utterance id "EndOfSpeaking" finishing is what restores the previous level.
		shadowOf(lastTts()).getUtteranceProgressListener().onDone("EndOfSpeaking");
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		TextToSpeech first = lastTts();
		announce();
		// Each announcement shuts down the previous engine, and onDestroy shuts down the last one.
		assertTrue(shadowOf(first).isShutdown());
		service.onDestroy();
		assertTrue(shadowOf(lastTts()).isShutdown());
	}

	/** The engine queues the silences that Robolectric's TextToSpeech refuses. */
	@Implements(TextToSpeech.class)
	public static class Engine extends ShadowTextToSpeech {
		/**
		 * Shared by every Engine instance. Each entry reads "N ms before the text" or "N ms
		 * after", depending on whether this instance has spoken any text yet.
		 */
		static final List<String> silences = new ArrayList<String>();

		@Implementation
		protected int playSilence(long millis, int queueMode, HashMap<String, String> params) {
			silences.add(millis + (getLastSpokenText() == null ? " ms before the text" : " ms after"));
			// Returning SUCCESS lets the caller go on to speak, where Robolectric's own
			// implementation refuses.
			return TextToSpeech.SUCCESS;
		}
	}

	private void start() {
		// Each call creates a new service and replaces the field, so tests set the settings that
		// creation reads beforehand.
		service = AppHost.createService();
	}

	private void phone(int state) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		// Idling for zero time runs the phone-state callbacks posted for the new state.
		idleFor(0);
	}

	/**
	 * Booleans are stored as booleans and anything else as a String, so any other value type fails
	 * with a ClassCastException.
	 */
	private void set(String key, Object value) {
		SharedPreferences.Editor e = prefs.edit();
		(value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
	}

	private void announce() {
		// The same action that another app would send; it goes straight to onStartCommand on the
		// current service.
		service.onStartCommand(new Intent("dalridor.app.ACTION_ANNOUNCE_TIME"), 0, 1);
	}

	private static TextToSpeech lastTts() {
		// Null when no engine has been created in this test.
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	private static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		idleFor(0);
	}

	private void plug(int state) {
		// The "state" extra is 1 for plugged in and 0 for unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		idleFor(0);
	}

	/**
	 * The wait between screen off and screen on is the gap the service measures against its delay:
	 * 1000 ms is within the 2 s delay, while 3000 ms is not.
	 */
	private void pressPower(int millis) {
		broadcast(Intent.ACTION_SCREEN_OFF);
		idleFor(millis);
		broadcast(Intent.ACTION_SCREEN_ON);
	}

	/** Clicks the headset hook, 100 ms a click, then waits past the 500 ms click delay. */
	private void click(int times) {
		// Even steps send DOWN and odd steps send UP, 50 ms apart, straight into a new
		// MediaButtonReceiver. click(2), for example, sends down, up, down, up over 200 ms.
		for (int i = 0; i < 2 * times; i++) {
			long t = SystemClock.uptimeMillis();
			KeyEvent key = new KeyEvent(t, t, i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0);
			new MediaButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
			idleFor(50);
		}
		idleFor(600);
	}

	private Sensor sensor(int type) {
		// Registers the sensor with the sensor manager's shadow, so the service can find it.
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(sensor);
		return sensor;
	}

	private void sense(Sensor sensor, float... values) {
		// Delivers the values to every listener registered with the sensor manager for the sensor.
		shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(values).build());
	}

	/** Near (0 cm), then far (5 cm) after the given time. */
	private void wave(Sensor proximity, int millis) {
		sense(proximity, 0f);
		idleFor(millis);
		sense(proximity, 5f);
	}

	private Sensor proximityWithScreenOff() {
		// The device is marked not interactive, the screen-off state in which the proximity tests
		// run, before the sensor is added.
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		return sensor(Sensor.TYPE_PROXIMITY);
	}

	private ScheduledAlarm pulseAlarm() {
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			// Picks out the pulse alarm by the action of the intent saved in its PendingIntent;
			// returns null when no such alarm is scheduled.
			if ("dalridor.app.ACTION_PULSE_ANNOUNCE_TIME".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** At the next boundary: minute % minutes == remainder, second 0. */
	private static void assertAlarmAt(ScheduledAlarm alarm, int minutes, int remainder) {
		long now = System.currentTimeMillis();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(remainder, at.get(Calendar.MINUTE) % minutes);
		assertEquals(0, at.get(Calendar.SECOND));
		assertTrue(alarm.getTriggerAtMs() > now - 1000 && alarm.getTriggerAtMs() <= now + minutes * 60000L);
	}

	private List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void tapNotification() {
		// Sends the first notification's content intent to the service, as a tap would.
		service.onStartCommand(shadowOf(notifications().get(0).contentIntent).getSavedIntent(), 0, 1);
	}

	/** The time of this minute, or of the one before if it turned since. */
	private static void assertSaysTime(String prefix, String said) {
		// The previous minute is also accepted, so an announcement made just before the minute
		// turned still passes.
		Calendar c = Calendar.getInstance();
		String now = prefix + time(c);
		c.add(Calendar.MINUTE, -1);
		assertTrue(said, now.equals(said) || (prefix + time(c)).equals(said));
	}

	private static String time(Calendar c) {
		int m = c.get(Calendar.MINUTE);
		// Uses the 24-hour field: 13:00 gives "13 hundred", 13:05 gives "13 oh 5", 13:42 gives "13
		// 42" and 0:07 gives "0 oh 7".
		return c.get(Calendar.HOUR_OF_DAY) + (m == 0 ? " hundred" : (m < 10 ? " oh " : " ") + m);
	}
}
