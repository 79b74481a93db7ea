/*
 * Runs the speech settings screen: it loads the audio preference layout, reads stored values
 * through an AppPreferences instance and writes a summary under each entry, and rebuilds those
 * summaries whenever a key changes. Several summaries include a sample announcement built for the
 * current clock time, so they change each time they are refreshed. A bound DalriDorService, once
 * connected, speaks the new language name and receives a newly picked intro sound. onCreate binds,
 * opens the settings and fills the summaries; onResume refreshes the time-dependent ones and the
 * enabled state; onDestroy cancels the volume dialog, unbinds and closes the settings.
 */
package DalriDor.App;

import DalriDor.App.spoken.ChinesePhrasesSimplified;
import DalriDor.App.spoken.ChinesePhrasesTraditional;
import DalriDor.App.spoken.CzechPhrases;
import DalriDor.App.spoken.DutchTimeText;
import DalriDor.App.spoken.EnglishPhrases;
import DalriDor.App.spoken.FrenchTimeText;
import DalriDor.App.spoken.GermanPhrases;
import DalriDor.App.spoken.ItalianPhrases;
import DalriDor.App.spoken.PhraseBuilder;
import DalriDor.App.spoken.PolishPhrases;
import DalriDor.App.spoken.PortugueseBrazilPhrases;
import DalriDor.App.spoken.PortuguesePortugalPhrases;
import DalriDor.App.spoken.RussianPhrases;
import DalriDor.App.spoken.SpanishSpainPhrases;
import DalriDor.App.spoken.SpanishUsPhrases;
import DalriDor.App.spoken.TurkishPhrases;

import com.talratro.android.speech.Language;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Settings screen for speech output. It binds to DalriDorService so it can speak the new
 * language name and hand a picked intro sound to the speech service. Preference changes arrive in
 * onSharedPreferenceChanged, and the activity is handed to settings.open, which is the only shown
 * place it could be registered for them.
 */
public class PreferenceAudioActivity extends PreferenceActivity implements
		ServiceConnection, OnSharedPreferenceChangeListener,
		OnPreferenceClickListener {
	/**
	 * Holds what bindService returned, so unbindService is only called for a binding that was
	 * accepted.
	 */
	private boolean bound = false;
	/**
	 * Set in onServiceConnected and cleared on disconnect; stays null until the asynchronous
	 * connection completes, so every use checks it first.
	 */
	private DalriDorService service;
	private Preference volumePref;
	private MultiSelectListPreference ringerModePref;
	private Preference languagePref;
	private Preference speakingClockPref;
	private Preference hourFormatPref;
	private Preference timeOfDayPref;
	private Preference ttsSettingsPref;
	private Preference introSoundPref;
	/**
	 * Request code for the ringtone picker; the onActivityResult parameter of the same name hides
	 * this field there.
	 */
	private int requestCode = 2;
	/**
	 * Kept so onDestroy can cancel a volume dialog that is still showing.
	 */
	private SeekBarDialog volumeDialog = null;
	/**
	 * Opened in onCreate, closed and set to null in onDestroy; methods fall back to built-in
	 * defaults when it is null.
	 */
	private AppPreferences settings = null;

	// ---------------------------------------------------------------------------------------------------
	// Functions and methods

	private String getLanguageSummary(Language language) {
		// Any language with no case below leaves this empty.
		String summary = "";

		switch (language) {
		case de_DE:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_de_de);
			break;

		case en_GB:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_en_gb);
			break;

		case en_US:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_en_us);
			break;

		case fr_FR:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_fr_fr);
			break;

		case es_ES:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_es_es);
			break;

		case it_IT:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_it_it);
			break;

		case cs_CZ:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_cs_cz);
			break;

		case pl_PL:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_pl_pl);
			break;

		case tr_TR:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_tr_tr);
			break;

		case pt_PT:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_pt_pt);
			break;

		case nl_NL:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_nl_nl);
			break;

		case ru_RU:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_ru_ru);
			break;

		case zh_CN:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_zh_cn);
			break;

		case zh_ZH:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_zh_zh);
			break;

		case en_IN:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_en_in);
			break;

		case es_US:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_es_us);
			break;
		case pt_BR:
			summary = getApplicationContext().getResources().getString(
					R.string.pref_list_language_summary_pt_br);
			break;

		}

		return summary;
	}

	private void bindToService() {
		Intent intent = new Intent(this, DalriDorService.class);
		// The connection is asynchronous; service stays null until onServiceConnected runs.
		bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	private void unbindFromService() {
		// The activity is removed from the service before the binding is released, matching the
		// add in onServiceConnected.
		if (service != null) {
			service.removeNightClockActivity(this);
		}
		if (bound) {
			unbindService(this);
			bound = false;
		}
	}

	private void updateTtsLanguage() {
		// Before the service connects a language change is shown but not spoken.
		if ((service != null) && (settings != null)) {
			service.speakText(getLanguageSummary(settings.getLanguage()), this);
		}
	}

	/**
	 * Defaults when settings is null are en_US, COMMON, no "it is", the part of day and 12-hour. The
	 * system hour format follows the device setting, and any mode other than system or
	 * HourFormat24 means 12-hour.
	 */
	private String buildTimeAnnouncement() {
		Language language = Language.en_US;
		FormatStyle style = FormatStyle.COMMON;
		boolean prefixEnabled = false;
		boolean partOfDayEnabled = true;
		boolean is24HourFormat = false;

		PhraseBuilder phraseBuilder = new PhraseBuilder();

		if (settings != null) {
			language = settings.getLanguage();
			prefixEnabled = settings.isIntroTextEnabled();
			style = settings.getSpeakingClockStyle();
			partOfDayEnabled = settings.isTimeOfDayEnabled();

			HourFormatMode hourFormat = settings.getHourFormat();

			if (hourFormat == HourFormatMode.system) {
				is24HourFormat = DateFormat
						.is24HourFormat(getApplicationContext());
			} else if (hourFormat == HourFormatMode.HourFormat24) {
				is24HourFormat = true;
			}
		}

		// en_US, en_GB, en_IN and any unlisted language all use EnglishPhrases.
		switch (language) {
		case de_DE:
			phraseBuilder.setPhrases(new GermanPhrases());
			break;

		case en_US:
			phraseBuilder.setPhrases(new EnglishPhrases());
			break;

		case en_GB:
			phraseBuilder.setPhrases(new EnglishPhrases());
			break;

		case fr_FR:
			phraseBuilder.setPhrases(new FrenchTimeText());
			break;

		case es_ES:
			phraseBuilder.setPhrases(new SpanishSpainPhrases());
			break;

		case it_IT:
			phraseBuilder.setPhrases(new ItalianPhrases());
			break;

		case cs_CZ:
			phraseBuilder.setPhrases(new CzechPhrases());
			break;

		case pl_PL:
			phraseBuilder.setPhrases(new PolishPhrases());
			break;

		case tr_TR:
			phraseBuilder.setPhrases(new TurkishPhrases());
			break;

		case pt_PT:
			phraseBuilder.setPhrases(new PortuguesePortugalPhrases());
			break;

		case nl_NL:
			phraseBuilder.setPhrases(new DutchTimeText());
			break;

		case ru_RU:
			phraseBuilder.setPhrases(new RussianPhrases());
			break;

		case zh_CN:
			phraseBuilder.setPhrases(new ChinesePhrasesSimplified());
			break;

		case zh_ZH:
			phraseBuilder.setPhrases(new ChinesePhrasesTraditional());
			break;

		case en_IN:
			phraseBuilder.setPhrases(new EnglishPhrases());
			break;

		case es_US:
			phraseBuilder.setPhrases(new SpanishUsPhrases());
			break;
		case pt_BR:
			phraseBuilder.setPhrases(new PortugueseBrazilPhrases());
			break;

		default:
			phraseBuilder.setPhrases(new EnglishPhrases());
			break;
		}

		// The sample uses the current moment, so a summary built at 9:05 shows 9:05 until it is
		// next refreshed.
		Calendar cal = Calendar.getInstance();
		return phraseBuilder.build(cal, is24HourFormat, style, partOfDayEnabled,
				prefixEnabled);
	}

	/**
	 * Joins the names of the selected ringer modes in the fixed order silent, vibrate, normal; for
	 * example vibrate and normal selected give "<vibrate>, <normal>". Returns an empty string when
	 * nothing is selected or settings is null.
	 */
	private String buildRingerModeText() {
		String buffer = "";
		boolean mode_attached = false;

		if (settings != null) {
			if (settings
					.isRingerModeSelected(AudioManager.RINGER_MODE_SILENT) == true) {
				buffer = buffer
						+ getResources()
								.getString(
										R.string.pref_checkbox_list_ringer_mode_silent);
				mode_attached = true;
			}

			if (settings
					.isRingerModeSelected(AudioManager.RINGER_MODE_VIBRATE) == true) {
				// The separator is added only once an earlier mode has been written, so there is
				// never a leading comma.
				if (mode_attached == true) {
					buffer = buffer + ", ";
				}

				buffer = buffer
						+ getResources()
								.getString(
										R.string.pref_checkbox_list_ringer_mode_vibrate);
				mode_attached = true;
			}

			if (settings
					.isRingerModeSelected(AudioManager.RINGER_MODE_NORMAL) == true) {
				if (mode_attached == true) {
					buffer = buffer + ", ";
				}

				buffer = buffer
						+ getResources()
								.getString(
										R.string.pref_checkbox_list_ringer_mode_normal);
				mode_attached = true;
			}
		}

		return buffer;
	}

	private void updateRingerModeSummary() {
		String precheck = buildRingerModeText();

		// When no mode is selected, buildRingerModeText returns its initial empty literal
		// unchanged, and the no-selection text is shown instead of a list.
		if (precheck == "") {
			ringerModePref
					.setSummary(getResources().getString(
							R.string.pref_list_summary_no_ringer_mode_selected));
		} else {
			ringerModePref
					.setSummary(precheck
							+ " - "
							+ getResources()
									.getString(
											R.string.pref_list_summary_ringer_mode));
		}
	}

	/**
	 * Sets which time controls can be used for the current style. COMMON always enables time of
	 * day and locks the hour format to the 12-hour summary. FORMAL lets the hour format decide
	 * both. Any other style leaves time of day as it was and disables the hour format.
	 */
	private void updateTimeOptions() {
		FormatStyle style = FormatStyle.COMMON;

		if (settings != null) {
			style = settings.getSpeakingClockStyle();
		}

		CheckBoxPreference timeOfDay = (CheckBoxPreference) findPreference("pref_checkbox_time_of_day");

		if (style == FormatStyle.COMMON) {
			timeOfDay.setEnabled(true);
		} else if (style == FormatStyle.FORMAL) {
			// Under FORMAL, time of day is enabled only while the effective hour format is
			// 12-hour.
			updateTimeOfDayEnabled();
		}

		ListPreference hourFormat = (ListPreference) findPreference("pref_list_time_hour_format");

		if (style == FormatStyle.FORMAL) {
			hourFormat.setEnabled(true);
			updateHourFormatSummary();
		} else {
			hourFormat.setEnabled(false);
			// hourFormatPref refers to the same entry as hourFormat, so the disabled list always
			// reads as 12-hour.
			hourFormatPref
					.setSummary(R.string.pref_list_summary_time_hour_format_12);
		}
	}

	private void updateLanguageSummary() {
		Language language = Language.en_US;

		if (settings != null) {
			language = settings.getLanguage();
		}

		languagePref.setSummary(getLanguageSummary(language));
	}

	private void updateSpeakingClockSummary() {
		FormatStyle style = FormatStyle.COMMON;

		if (settings != null) {
			style = settings.getSpeakingClockStyle();
		}

		String buffer = "";

		// Each summary is the style label, " - ", then a sample announcement; a style with no case
		// keeps its previous summary.
		switch (style) {
		case FORMAL:
			buffer = getResources().getString(
					R.string.pref_list_summary_speaking_clock_style_1);
			speakingClockPref
					.setSummary(buffer + " - " + buildTimeAnnouncement());
			break;

		case COMMON:
			buffer = getResources().getString(
					R.string.pref_list_summary_speaking_clock_style_2);
			speakingClockPref
					.setSummary(buffer + " - " + buildTimeAnnouncement());
			break;

		default:
			break;
		}
	}

	private void updateHourFormatSummary() {
		// Defaults to 12-hour when settings is null; updateTimeOfDayEnabled defaults to system
		// instead.
		HourFormatMode hourFormat = HourFormatMode.HourFormat12;
		boolean format24 = false;

		if (settings != null) {
			hourFormat = settings.getHourFormat();
		}

		// "system" follows the device's own 12/24-hour setting at the moment of the call.
		if (hourFormat == HourFormatMode.system) {
			format24 = DateFormat.is24HourFormat(getApplicationContext());
		} else if (hourFormat == HourFormatMode.HourFormat24) {
			format24 = true;
		}

		if (format24 == true) {
			hourFormatPref
					.setSummary(R.string.pref_list_summary_time_hour_format_24);
		} else {
			hourFormatPref
					.setSummary(R.string.pref_list_summary_time_hour_format_12);
		}
	}

	/**
	 * Time of day is enabled only for an effective 12-hour clock: HourFormat12, or system on a
	 * device set to 12-hour. HourFormat24, or system on a 24-hour device, disables it.
	 */
	private void updateTimeOfDayEnabled() {
		HourFormatMode hourFormat = HourFormatMode.system;

		if (settings != null) {
			hourFormat = settings.getHourFormat();
		}

		CheckBoxPreference timeOfDay = (CheckBoxPreference) findPreference("pref_checkbox_time_of_day");

		if (hourFormat == HourFormatMode.HourFormat12) {
			timeOfDay.setEnabled(true);
		} else if (hourFormat == HourFormatMode.system) {
			if (DateFormat.is24HourFormat(getApplicationContext()) == true) {
				timeOfDay.setEnabled(false);
			} else {
				timeOfDay.setEnabled(true);
			}
		} else {
			timeOfDay.setEnabled(false);
		}
	}

	private void updateTimeOfDaySummary() {
		timeOfDayPref.setSummary(buildTimeAnnouncement());
	}

	private void updateVolumeSummary() {
		int volume = 50;

		if (settings != null) {
			volume = settings.getTtsVolume();
		}

		// A stored volume of 75 shows as "75" followed by the percent unit string; 50 is shown
		// when settings is null.
		volumePref.setSummary(volume
				+ getResources().getString(R.string.app_seekbar_percent_unit));
	}

	private void updateIntroSoundSummary() {
		String sound_name = "";

		if (settings != null) {
			sound_name = settings.getIntroSoundName();
		}

		String summary = "";

		// An empty stored name means no intro sound is set; otherwise the name fills the format
		// argument of the summary string.
		if (sound_name.equals("")) {
			summary = (String) getResources().getText(
					R.string.pref_preference_summary_no_intro_sound);
		} else {
			summary = String
					.format((String) getResources().getText(
							R.string.pref_preference_summary_intro_sound),
							sound_name);
		}

		introSoundPref.setSummary(summary);
	}

	private void applyOrientation() {
		if (settings != null) {
			// Runs on every resume, so an orientation changed on another screen takes effect on
			// return.
			setRequestedOrientation(settings.getOrientation());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHomeButton() {
		// getActionBar exists only from Honeycomb on; onCreate checks the SDK level before calling
		// this.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	// ---------------------------------------------------------------------------------------------------
	// Event functions and methods

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker can return a null URI when no sound is chosen. The choice is saved with the
		// settings and handed to the speech service once it is bound.
		if (resultCode == RESULT_OK) {
			// Only the ringtone picker is started for a result here, so the request code is not
			// compared.
			Uri ringtone = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			if (settings != null) {
				settings.setIntroSound(ringtone);
			}
			if (service != null) {
				service.setIntroUri(ringtone);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the fade-back animation replaces the default closing transition.
		overridePendingTransition(R.anim.fadeinback, R.anim.fadeoutback);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binding starts first; the connection callback arrives later on the main thread, after
		// onCreate returns.
		bindToService();

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// The layout must be loaded before any findPreference call below, or those lookups return
		// null.
		addPreferencesFromResource(R.xml.preference_audio);
		setTitle(R.string.pref_screen_title_audio);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			enableHomeButton();
		}

		settings = new AppPreferences();
		if (settings != null) {
			// The activity is passed in as the change listener, and settings must be open before
			// the summary updates that follow read from it.
			settings.open(getApplicationContext(), this);
		}
		
		volumePref = findPreference("pref_preference_tts_volume");
		ringerModePref = (MultiSelectListPreference) findPreference("pref_checkbox_list_ringer_mode");
		languagePref = findPreference("pref_list_language");
		speakingClockPref = findPreference("pref_list_speaking_clock_style");
		hourFormatPref = findPreference("pref_list_time_hour_format");
		timeOfDayPref = findPreference("pref_checkbox_time_of_day");
		ttsSettingsPref = findPreference("pref_preference_speech_tts_settings");
		introSoundPref = findPreference("pref_preference_intro_sound");
		
		// Only these three entries act on a click; the rest take effect through
		// onSharedPreferenceChanged.
		volumePref.setOnPreferenceClickListener(this);
		ttsSettingsPref.setOnPreferenceClickListener(this);
		introSoundPref.setOnPreferenceClickListener(this);
		
		updateVolumeSummary();
		updateRingerModeSummary();
		updateLanguageSummary();
		updateSpeakingClockSummary();
		updateHourFormatSummary();
		updateTimeOfDaySummary();
		updateIntroSoundSummary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels a dialog left open so it does not outlive the activity.
		if (volumeDialog != null) {
			volumeDialog.cancelDialog();
		}
		
		unbindFromService();

		if (settings != null) {
			settings.close();
			// Set to null so any callback after this uses defaults instead of closed settings.
			settings = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes the screen the same way as the back key, including the
		// fade-back animation.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences sharedPreferences = preference.getSharedPreferences();
		String key = preference.getKey();
		
		if (key.equals("pref_preference_tts_volume")) {
			volumeDialog = new SeekBarDialog();
			
			// The dialog is given the stored volume (50 if unset), the preference key and the
			// title and unit strings.
			volumeDialog.show(this, sharedPreferences.getInt("pref_preference_tts_volume", 50), 1, 100, "pref_preference_tts_volume", 1, R.string.pref_preference_title_tts_volume, R.string.app_seekbar_percent_unit, false);
		}
		else if (key.equals("pref_preference_speech_tts_settings")) {
			Intent intent = new Intent();
			// Opens the system text-to-speech settings in a new task; a device without that screen
			// gets a toast instead of a crash.
			intent.setAction("com.android.settings.TTS_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.app_open_tts_setting_failure),
						Toast.LENGTH_LONG).show();
			}
		} 
		else if (key.equals("pref_preference_intro_sound")) {
			Uri alarmIntroUri = null;
			if (settings != null) {
				// The picker opens with the current intro sound selected, or with none when the
				// URI is null or settings is null.
				alarmIntroUri = settings.getIntroSoundUri();
			}

			Intent alarmIntro = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			alarmIntro.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			alarmIntro.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources()
							.getString(R.string.pref_list_title_intro_sound));
			alarmIntro.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, alarmIntroUri);
			// The chosen sound comes back through onActivityResult.
			startActivityForResult(alarmIntro, requestCode);
		}
	
		// Every click is reported as handled, including keys that match no branch.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		applyOrientation();
		// Must run before updateTimeOptions, which re-enables time of day under the COMMON style.
		updateTimeOfDayEnabled();
		updateTimeOptions();
		updateSpeakingClockSummary();
		updateTimeOfDaySummary();
		updateVolumeSummary();
		updateIntroSoundSummary();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder is assumed to be the service's ServiceBinder; the activity then registers
		// itself with the service.
		service = ((ServiceBinder) binder).getService();
		if (service != null) {
			service.addNightClockActivity(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the field makes the null checks skip service calls until a new connection.
		service = null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Style and hour format change which controls are enabled and how the sample text reads,
		// so both refresh the sample summaries; keys not listed here are ignored.
		if (key.equals("pref_list_speaking_clock_style") == true) {
			updateTimeOptions();
			updateSpeakingClockSummary();
			updateTimeOfDaySummary();
		} else if (key.equals("pref_list_time_hour_format") == true) {
			updateTimeOfDayEnabled();
			updateSpeakingClockSummary();
			updateHourFormatSummary();
			updateTimeOfDaySummary();
		} else if (key.equals("pref_preference_tts_volume") == true) {
			updateVolumeSummary();
		} else if (key.equals("pref_checkbox_list_ringer_mode") == true) {
			updateRingerModeSummary();
		} else if (key.equals("pref_list_language") == true) {
			updateLanguageSummary();
			updateSpeakingClockSummary();
			updateTimeOfDaySummary();
			// Speaking comes last, after the summaries already show the new language.
			updateTtsLanguage();
		} else if ((key.equals("pref_checkbox_time_of_day") == true)
				|| (key.equals("pref_checkbox_intro_text") == true)) {
			updateSpeakingClockSummary();
			updateTimeOfDaySummary();
		} else if (key.equals("pref_preference_intro_sound") == true) {
			updateIntroSoundSummary();
		}
	}
}
