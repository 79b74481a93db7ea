/*
 * Reads and writes the app's settings in the default SharedPreferences, turning stored strings
 * into numbers, enums, colors, URIs and platform constants, with a fallback default for each key.
 * open() must run before any getter or setter, since it sets the preferences, the one shared
 * editor and the context that the color and ringtone lookups use; close() unregisters the change
 * listener again. Setters put a value on the shared editor and commit it through save(), so
 * registered listeners hear of each change; setStarted only stages its value. Number lookups go
 * through getNumber, which falls back to the default when the stored text is not an integer.
 */
package DalriDor.App;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.talratro.android.pulse.PulseInterval;
import com.talratro.android.speech.Language;

import java.util.Arrays;
import java.util.Map;

/**
 * The app's settings, kept in the default SharedPreferences that the preference screens write.
 * Every setter commits at once, so each registered listener, the service's among them, hears of
 * the change.
 */
public class AppPreferences {
	/**
	 * Kept from open(); getColor reads its resources and getIntroSoundName passes it to
	 * RingtoneManager.
	 */
	private Context context = null;
	private SharedPreferences preferences = null;
	/**
	 * One editor, made in open() and reused by every setter; values put on it stay pending until
	 * the next commit in save().
	 */
	private SharedPreferences.Editor editor = null;
	/**
	 * Kept so close() can unregister the same listener that open() registered.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = null;

	private boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	/**
	 * List preferences store their numbers as strings.
	 */
	private int getNumber(String key, int defaultValue) {
		try {
			// The default is turned into a string so that a missing key parses back to it: with
			// the key absent and a default of 1500, the text "1500" gives 1500. Text such as "abc"
			// lands in the catch and also gives the default.
			return Integer.parseInt(preferences.getString(key, Integer.toString(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private int getColor(String key, int defaultColorId) {
		String color = preferences.getString(key, null);
		// Without a stored value the color comes from the resource id; otherwise the stored string
		// goes to Color.parseColor, so "#FF0000" gives opaque red.
		return (color == null) ? context.getResources().getColor(defaultColorId) : Color.parseColor(color);
	}

	private void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		save();
	}

	private void putString(String key, String value) {
		editor.putString(key, value);
		save();
	}

	// ---------------------------------------------------------------------------------------------------
	// Opening and closing

	/**
	 * Opens the default preferences and registers the listener for their changes.
	 */
	public void open(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		this.context = context;
		this.listener = listener;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		// Registered after the editor exists, so the listener hears commits made by this object's
		// setters as well as by the preference screens.
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void close() {
		// preferences is null only before open(), so close() may run on an object that was never
		// opened.
		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}

	public boolean save() {
		// commit() writes synchronously and returns false when the write fails; the setters ignore
		// that result.
		return editor.commit();
	}

	public Map<String, ?> getAll() {
		return preferences.getAll();
	}

	public void setInt(String key, int value) {
		editor.putInt(key, value);
		save();
	}

	// ---------------------------------------------------------------------------------------------------
	// Speech

	public Language getLanguage() {
		try {
			// A missing key gives Language.system, and a stored name that no Language constant
			// carries throws IllegalArgumentException, which also falls back to Language.system.
			return Language.valueOf(preferences.getString("pref_list_language", Language.system.name()));
		} catch (IllegalArgumentException e) {
			return Language.system;
		}
	}

	public void setLanguage(Language language) {
		putString("pref_list_language", language.name());
	}

	public FormatStyle getSpeakingClockStyle() {
		return FormatStyle.valueOf(preferences.getString("pref_list_speaking_clock_style", FormatStyle.COMMON.name()));
	}

	public void setFormatStyle(FormatStyle style) {
		putString("pref_list_speaking_clock_style", style.name());
	}

	public boolean isFormatStyleConfigured() {
		// True only once the key has been written, by setFormatStyle or the settings screen;
		// before that getSpeakingClockStyle still reports COMMON.
		return preferences.contains("pref_list_speaking_clock_style");
	}

	public HourFormatMode getHourFormat() {
		// Reads a different key from getHourFormatMode, so the two hour formats are set apart;
		// system when unset.
		return HourFormatMode.valueOf(preferences.getString("pref_list_time_hour_format", HourFormatMode.system.name()));
	}

	/** The clock screen's own hour format. */
	public HourFormatMode getHourFormatMode() {
		return HourFormatMode.valueOf(preferences.getString("pref_list_clock_hour_format", HourFormatMode.system.name()));
	}

	/**
	 * The part of day after the time.
	 */
	public boolean isTimeOfDayEnabled() {
		return getBoolean("pref_checkbox_time_of_day", true);
	}

	/**
	 * The "it is" before the time.
	 */
	public boolean isIntroTextEnabled() {
		return getBoolean("pref_checkbox_intro_text", false);
	}

	/**
	 * Percent of the stream's maximum, written by the seek bar dialog.
	 */
	public int getTtsVolume() {
		// Read with getInt rather than getNumber, so the value must be stored as an int; 50 when
		// unset.
		return preferences.getInt("pref_preference_tts_volume", 50);
	}

	public void setVolumeLevel(int level) {
		// Stored as an int under an internal key and committed at once by save().
		editor.putInt("pref_internal_volume_level", level);
		save();
	}

	/**
	 * The selected ringer modes, stored by MultiSelectListPreference as their values joined with
	 * ",". The values are AudioManager's ringer modes: 0 silent, 1 vibrate, 2 normal.
	 */
	public boolean isRingerModeSelected(int ringerMode) {
		// The default "1,2" selects vibrate and normal. The stored text is split on ","; with
		// "0,2" and ringerMode 1, "1" is compared with "0" and "2" and the result is false. An
		// empty selection splits to one empty string, so no mode matches.
		String selection = preferences.getString("pref_checkbox_list_ringer_mode", "1,2");
		return Arrays.asList(selection.split(",")).contains(Integer.toString(ringerMode));
	}

	public boolean isSystemIndependentVolume() {
		return getBoolean("pref_checkbox_system_independent_volume", false);
	}

	public boolean isVolumeControlAllowed() {
		return getBoolean("pref_checkbox_volume_control_is_allowed", false);
	}

	/**
	 * @return null when no intro sound is chosen
	 */
	public Uri getIntroSoundUri() {
		String uri = preferences.getString("pref_preference_intro_sound", "");
		// The empty string stands for no sound; setIntroSound writes it for null.
		return uri.equals("") ? null : Uri.parse(uri);
	}

	/**
	 * @return the title of the intro sound, "" for none
	 */
	public String getIntroSoundName() {
		Uri uri = getIntroSoundUri();
		// With no sound chosen the name is empty and no ringtone lookup runs.
		if (uri == null) {
			return "";
		}
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		String title = (ringtone == null) ? null : ringtone.getTitle(context);
		// Falls back to the URI's last path segment when no Ringtone can be made for the URI or
		// the Ringtone has no title.
		return (title == null) ? uri.getLastPathSegment() : title;
	}

	public void setIntroSound(Uri uri) {
		putString("pref_preference_intro_sound", uri == null ? "" : uri.toString());
	}

	public boolean isTtsCheckRequired() {
		return getBoolean("pref_internal_tts_check_required", true);
	}

	public void setTtsCheckRequired(boolean required) {
		putBoolean("pref_internal_tts_check_required", required);
	}

	/**
	 * The engine's init status: 1, the check's pass, once the check is done, 0 before.
	 */
	public int getTtsInitStatus() {
		// Derived from the check flag, not stored: 0 while a check is still required, 1 after
		// setTtsCheckRequired(false).
		return isTtsCheckRequired() ? 0 : 1;
	}

	// ---------------------------------------------------------------------------------------------------
	// Night clock and triggers

	public boolean isNightClockEnabled() {
		return getBoolean("pref_internal_night_clock", false);
	}

	public void setNightClockEnabled(boolean enabled) {
		putBoolean("pref_internal_night_clock", enabled);
	}

	public boolean isNightClockNotification() {
		return getBoolean("pref_checkbox_night_clock_notification", true);
	}

	public boolean isRunOnPower() {
		return getBoolean("pref_checkbox_power", false);
	}

	public void setPowerConnected(boolean connected) {
		putBoolean("pref_internal_power_connected", connected);
	}

	/**
	 * 1 relaunch and announce, 2 announce only, 3 relaunch only.
	 */
	public int getProximityAction() {
		return getNumber("pref_list_night_clock_proximity_action", 1);
	}

	public boolean isProximityEnabled() {
		return getBoolean("pref_checkbox_proximity", false);
	}

	public int getProximityGesture() {
		return getNumber("pref_list_proximity_gesture", 1);
	}

	/**
	 * Milliseconds.
	 */
	public int getProximitySpeed() {
		return getNumber("pref_preference_proximity_speed_of_recognition", 1500);
	}

	public boolean isProximityVibrate() {
		return getBoolean("pref_checkbox_proximity_vibrate", false);
	}

	/**
	 * Centimetres.
	 */
	public float getProximityThreshold() {
		// getNumber returns an int that is widened to float here, so a stored "5" gives 5.0, while
		// "2.5" fails to parse and gives the default 3.0.
		return getNumber("pref_list_proximity_threshold", 3);
	}

	public boolean isShakeDetectorEnabled() {
		return getBoolean("pref_checkbox_shake_detector", false);
	}

	/**
	 * Tenths of g.
	 */
	public int getShakeSensitivity() {
		return getNumber("pref_preference_shake_detector_sensitivity", 20);
	}

	public int getShakeCounter() {
		return getNumber("pref_preference_shake_counter", 2);
	}

	public boolean isShakeVibrate() {
		return getBoolean("pref_checkbox_shake_vibrate", false);
	}

	public boolean isPowerButtonEnabled() {
		return getBoolean("pref_checkbox_power_button", false);
	}

	/**
	 * Seconds.
	 */
	public int getPowerButtonDelay() {
		return getNumber("pref_preference_power_button_click_delay", 2);
	}

	// ---------------------------------------------------------------------------------------------------
	// Speaking clock

	/**
	 * Whether the speaking clock runs.
	 */
	public boolean isSpeakingClockEnabled() {
		return getBoolean("pref_internal_speaking_clock", false);
	}

	public void setSpeakingClockEnabled(boolean enabled) {
		putBoolean("pref_internal_speaking_clock", enabled);
	}

	/**
	 * Stores the interval chosen in the dialog, an index into PulseInterval.
	 */
	public void setPulseIntervalIndex(int index) {
		// Written as a string, the form that getNumber parses back in getPulseInterval.
		putString("pref_list_speaking_clock_interval", Integer.toString(index));
	}

	public PulseInterval getPulseInterval() {
		// The default is the ordinal of PULSE_EVERY_FIVE_MINUTES, so the stored index counts
		// positions in PulseInterval.values().
		int index = getNumber("pref_list_speaking_clock_interval", PulseInterval.PULSE_EVERY_FIVE_MINUTES.ordinal());
		PulseInterval[] intervals = PulseInterval.values();
		// An index outside the array, such as -1 or one past the last constant, falls back to five
		// minutes instead of throwing.
		return (index >= 0 && index < intervals.length) ? intervals[index] : PulseInterval.PULSE_EVERY_FIVE_MINUTES;
	}

	public boolean isAskForPulseInterval() {
		return getBoolean("pref_checkbox_speaking_clock_ask_interval", true);
	}

	public boolean isPulseNotification() {
		return getBoolean("pref_checkbox_pulse_generator_notification", true);
	}

	/**
	 * Start the speaking clock when a headset is plugged.
	 */
	public boolean isSpeakingClockOnHeadset() {
		return getBoolean("pref_checkbox_speaking_clock_headset", false);
	}

	// ---------------------------------------------------------------------------------------------------
	// Media buttons

	/**
	 * The clicks (0 none, 1 to 3) that make a key speak the time.
	 */
	public int getClickCount(int keyCode) {
		switch (keyCode) {
		// The three play/pause key codes share one setting; any key code not listed counts as 0,
		// no clicks.
		case KeyEvent.KEYCODE_HEADSETHOOK:
			return getNumber("pref_list_headset_hook_button", 0);
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			return getNumber("pref_list_headset_media_play_pause_button", 0);
		case KeyEvent.KEYCODE_MEDIA_STOP:
			return getNumber("pref_list_headset_media_stop_button", 0);
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			return getNumber("pref_list_headset_media_previous_button", 0);
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			return getNumber("pref_list_headset_media_next_button", 0);
		default:
			return 0;
		}
	}

	public boolean isMediaButtonEnabled() {
		// True when at least one of the five settings asks for clicks; PLAY and PAUSE need no test
		// of their own, as they read the same key as PLAY_PAUSE.
		return getClickCount(KeyEvent.KEYCODE_HEADSETHOOK) != 0
				|| getClickCount(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) != 0
				|| getClickCount(KeyEvent.KEYCODE_MEDIA_STOP) != 0
				|| getClickCount(KeyEvent.KEYCODE_MEDIA_PREVIOUS) != 0
				|| getClickCount(KeyEvent.KEYCODE_MEDIA_NEXT) != 0;
	}

	/**
	 * Milliseconds.
	 */
	public int getWiredHeadsetDelay() {
		return getNumber("pref_preference_wired_headset_multiple_click_delay", 500);
	}

	/**
	 * Milliseconds.
	 */
	public int getMediaButtonDelay() {
		return getNumber("pref_preference_headset_media_button_multiple_click_delay", 500);
	}

	/**
	 * Stores the other app's media button receiver.
	 */
	public void setReceiverName(String receiverName) {
		putString("pref_internal_media_button_receiver", receiverName);
	}

	public String getReceiverName() {
		// "" when no receiver has been stored.
		return preferences.getString("pref_internal_media_button_receiver", "");
	}

	// ---------------------------------------------------------------------------------------------------
	// Clock screen

	public int getClockBackgroundColor() {
		// Both clock colors fall back to color resources until a color string is stored.
		return getColor("pref_list_clock_background_color", R.color.night_clock_background);
	}

	public int getClockTextColor() {
		return getColor("pref_list_clock_text_color", R.color.night_clock_text);
	}

	/**
	 * 0 none, 1 shadow, 2 glow.
	 */
	public int getClockShadowStyle() {
		return getNumber("pref_list_clock_shadow", 0);
	}

	/**
	 * 100 is a flat background, any other value a gradient.
	 */
	public int getClockBackgroundOpacity() {
		return getNumber("pref_list_clock_background_opacity", 60);
	}

	public int getTimeTextStyle() {
		return getNumber("pref_list_clock_time_text_style", 1);
	}

	public int getTimeOfDayTextStyle() {
		return getNumber("pref_list_clock_time_of_day_text_style", 0);
	}

	public int getDateTextStyle() {
		return getNumber("pref_list_clock_date_text_style", 0);
	}

	/**
	 * 0 landscape, 1 portrait, 2 user, 4 sensor.
	 */
	public int getScreenOrientation() {
		return getNumber("pref_list_screen_orientation", 2);
	}

	public int getOrientation() {
		// Maps the stored setting to ActivityInfo constants; 2 and any number not listed, such as
		// 3, end in SCREEN_ORIENTATION_USER.
		switch (getScreenOrientation()) {
		case 0:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case 1:
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case 4:
			return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		default:
			return ActivityInfo.SCREEN_ORIENTATION_USER;
		}
	}

	public boolean isSpeakOnStart() {
		return getBoolean("pref_checkbox_speak_on_start", true);
	}

	public boolean isSpeakOnTouch() {
		return getBoolean("pref_checkbox_speak_on_touch", true);
	}

	public boolean isCloseTimerEnabled() {
		return getBoolean("pref_checkbox_close_timer", false);
	}

	public int getCloseDelaySeconds() {
		return getNumber("pref_list_close_delay", 30);
	}

	public boolean isCloseQuestionAsked() {
		return getBoolean("pref_internal_close_question_asked", false);
	}

	public void setCloseQuestionAsked(boolean asked) {
		putBoolean("pref_internal_close_question_asked", asked);
	}

	public void setStarted(boolean started) {
		// Unlike the other setters this does not commit; the value is written by the next save()
		// or by another setter's commit, since they share one editor.
		editor.putBoolean("pref_internal_started", started);
	}
}
