/*
 * Runs as a bound Android service that speaks the current time when triggered by proximity, shake,
 * the power button, media buttons or the pulse generator. It also shows or hides a night clock
 * activity based on settings and charger state. onCreate builds every helper from the stored
 * preferences, mostly passing itself as their listener, and onDestroy stops and releases them.
 * Each preference edit reaches onSharedPreferenceChanged, which pushes the one changed value into
 * the matching helper instead of rebuilding everything. Call-state changes pause the sensors,
 * pulses and night clock, then restore them from settings. Intents sent to onStartCommand carry
 * announce, stop and restart actions.
 */
package DalriDor.App;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talratro.android.audio.AudioOptions;
import com.talratro.android.nightclock.NightClockSession;
import com.talratro.android.powerbutton.PowerButtonListener;
import com.talratro.android.powerbutton.PowerButtonService;
import com.talratro.android.power.PowerConnectionListener;
import com.talratro.android.power.PowerConnectionMonitor;
import com.talratro.android.power.PowerState;
import com.talratro.android.proximity.ProximityListener;
import com.talratro.android.proximity.ProximitySensor;
import com.talratro.android.pulse.PulseGenerator;
import com.talratro.android.pulse.PulseInterval;
import com.talratro.android.headset.HeadsetListener;
import com.talratro.android.headset.HeadsetPlugDetector;
import com.talratro.android.shake.ShakeDetector;
import com.talratro.android.shake.ShakeListener;
import com.talratro.android.mediabutton.ClickType;
import com.talratro.android.mediabutton.MediaButtonEvent;
import com.talratro.android.mediabutton.MediaButtonListener;
import com.talratro.android.mediabutton.MediaButtonService;
import com.talratro.android.mediabutton.MessageListener;
import com.talratro.android.speech.Language;
import com.talratro.android.speech.LanguageUnavailableListener;
import com.talratro.android.speech.SpeechService;
import com.talratro.android.timer.Logger;

public class DalriDorService extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener, CallStateListener, HeadsetListener,
		PowerButtonListener, ProximityListener,
		PowerConnectionListener, LanguageUnavailableListener,
		ShakeListener, MessageListener, AudioOptions, MediaButtonListener {

	/**
	 * Opened in onCreate with this service as change listener, which is how
	 * onSharedPreferenceChanged receives edits. Nearly every callback reads it, so none of them
	 * may run before onCreate.
	 */
	private AppPreferences settings = null;
	/**
	 * Built with this service at construction; onBind returns this same instance to every client.
	 */
	private final IBinder binder = new ServiceBinder(this);
	
	/**
	 * Holds the night clock activity state. isShowing backs isNightClockRunning, and the boolean
	 * results of showActivity and hideActivity decide whether the proximity sensor is
	 * reconfigured.
	 */
	private NightClockSession nightClockController = null;

	/**
	 * Registered for call-state events in onCreate and set back to LISTEN_NONE in onDestroy; the
	 * handler is built with this service and reports through onCallStateChanged.
	 */
	private TelephonyManager telephonyManager;
	private CallStateHandler interruptHandler = null;

	/**
	 * Null until onCreate, which is why speakText, announceTime and announceWelcome check it
	 * before use.
	 */
	private SpeechService speechEngine = null;
	/**
	 * Builds the spoken time text. Its style, hour format, part-of-day and prefix options are
	 * copied from preferences in onCreate and again whenever the matching key changes.
	 */
	private TimeFormatter announcementBuilder = null;
	/**
	 * Partial wake lock, held only while an announce intent is handled in onStartCommand.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private PowerConnectionMonitor powerConnectionMonitor = null;
	private ProximitySensor proximitySensor = null;

	/**
	 * The pulse generator and the button, headset and shake helpers below are only assigned in
	 * onCreate. Methods that use them without a null check need onCreate to have run.
	 */
	private PulseGenerator pulseGenerator = null;
	private MediaButtonService mediaButtonHandler = null;
	private HeadsetPlugDetector headsetHandler = null;
	private PowerButtonService powerButtonHandler = null;
	private ShakeDetector shakeDetector = null;

	/**
	 * Maps the chosen language to a localized welcome string. Some regional variants share a
	 * resource: en_GB and en_IN both use the British text, and es_ES and es_US both use the
	 * Spanish text. Any language without its own case, such as the system placeholder, falls back
	 * to the US English text.
	 */
	private String getWelcomeMessage(Language language) {

		String welcomeMessage;

		switch (language) {
		case de_DE:
			welcomeMessage = getString(R.string.app_welcome_message_de_de);
			break;
		case en_GB:
		case en_IN:
			welcomeMessage = getString(R.string.app_welcome_message_en_gb);
			break;
		case en_US:
			welcomeMessage = getString(R.string.app_welcome_message_en_us);
			break;
		case es_ES:
		case es_US:
			welcomeMessage = getString(R.string.app_welcome_message_es_es);
			break;
		case fr_FR:
			welcomeMessage = getString(R.string.app_welcome_message_fr_fr);
			break;
		case it_IT:
			welcomeMessage = getString(R.string.app_welcome_message_it_it);
			break;
		case ru_RU:
			welcomeMessage = getString(R.string.app_welcome_message_ru_ru);
			break;
		case zh_CN:
			welcomeMessage = getString(R.string.app_welcome_message_zh_cn);
			break;
		case zh_ZH:
			welcomeMessage = getString(R.string.app_welcome_message_zh_zh);
			break;
		case cs_CZ:
			welcomeMessage = getString(R.string.app_welcome_message_cs_cz);
			break;
		case pl_PL:
			welcomeMessage = getString(R.string.app_welcome_message_pl_pl);
			break;
		case tr_TR:
			welcomeMessage = getString(R.string.app_welcome_message_tr_tr);
			break;
		case pt_PT:
			welcomeMessage = getString(R.string.app_welcome_message_pt_pt);
			break;
		case nl_NL:
			welcomeMessage = getString(R.string.app_welcome_message_nl_nl);
			break;
		default:
			welcomeMessage = getString(R.string.app_welcome_message_en_us);
			break;
		}

		return welcomeMessage;
	}

	/**
	 * Does nothing unless shouldRunNightClock allows it. The proximity sensor is only touched when
	 * showActivity returns true. The sensor is stopped, set to gesture 1, kept off while the
	 * screen is on, set to not vibrate, and then started again, replacing the user's proximity
	 * settings. applyProximitySettings skips its work while the clock shows, so these values stay
	 * until stopNightClock applies the user settings again.
	 */
	private void startNightClock(boolean activityHasChanged) {
		Logger.debug("DalriDorService", "call: startNightClockService()");
		// The night clock setting, or run-on-power while the power monitor runs.
		if (shouldRunNightClock()) {

			if (nightClockController.showActivity(activityHasChanged)) {
				proximitySensor.stop();
				proximitySensor.setGesture(1);
				proximitySensor.setDisabledWhileScreenOn(true);
				proximitySensor.setVibrate(false);
				proximitySensor.start();
			}
		}
		Logger.debug("DalriDorService", "return: startNightClockService()");
	}

	/**
	 * Turns the stored click count for a key into the click type that should trigger an
	 * announcement. Counts 1, 2 and 3 give single, double and triple; 0 or any other count gives
	 * NO_CLICK. For example, a key set to 2 announces on a double click, and onMediaButtonEvent
	 * forwards its single clicks.
	 */
	private ClickType getMediaButtonClick(int keyCode) {

		int clickCount = settings.getClickCount(keyCode);

		ClickType clickType = ClickType.NO_CLICK;

		switch (clickCount) {
		case 1:
			clickType = ClickType.SINGLE_CLICK;
			break;
		case 2:
			clickType = ClickType.DOUBLE_CLICK;
			break;
		case 3:
			clickType = ClickType.TRIPLE_CLICK;
			break;
		default:
			clickType = ClickType.NO_CLICK;
			break;
		}

		return clickType;
	}

	/**
	 * Starts the sensor with the user's threshold, vibration, gesture and speed. This only happens
	 * when proximity is enabled and the night clock is not showing, because startNightClock uses
	 * its own sensor setup. This method never stops the sensor; callers that turn proximity off
	 * call stop themselves.
	 */
	private void applyProximitySettings() {

		if (settings.isProximityEnabled() && !isNightClockRunning()) {

			proximitySensor.setThreshold(settings.getProximityThreshold());
			proximitySensor.setVibrate(settings.isProximityVibrate());
			proximitySensor.setGesture(settings.getProximityGesture());
			proximitySensor.setSpeed(settings.getProximitySpeed());
			proximitySensor.start();
		}
	}
	
	/**
	 * Sends one state per supported key to the media button handler. A key is active when its
	 * click count is not zero. The hook key takes its multi-click delay from the wired-headset
	 * setting; the other keys use the media-button setting. A count that is not positive gets a
	 * delay of 0. For example, a hook count of 2 gives true with the wired delay, and a count of 0
	 * gives false and 0.
	 */
	private void applyMediaButtonSettings() {
		
		{
			int clickCount = settings.getClickCount(KeyEvent.KEYCODE_HEADSETHOOK);
			int delayTime = clickCount > 0 ? settings.getWiredHeadsetDelay() : 0;
			mediaButtonHandler.setKeyState(clickCount != 0, KeyEvent.KEYCODE_HEADSETHOOK, delayTime);
		}
		
		{
			int clickCount = settings.getClickCount(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			int delayTime = clickCount > 0 ? settings.getMediaButtonDelay() : 0;
			mediaButtonHandler.setKeyState(clickCount != 0, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, delayTime);
		}

		{
			int clickCount = settings.getClickCount(KeyEvent.KEYCODE_MEDIA_STOP);
			int delayTime = clickCount > 0 ? settings.getMediaButtonDelay() : 0;
			mediaButtonHandler.setKeyState(clickCount != 0, KeyEvent.KEYCODE_MEDIA_STOP, delayTime);
		}

		{
			int clickCount = settings.getClickCount(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			int delayTime = clickCount > 0 ? settings.getMediaButtonDelay() : 0;
			mediaButtonHandler.setKeyState(clickCount != 0, KeyEvent.KEYCODE_MEDIA_PREVIOUS, delayTime);
		}

		{
			int clickCount = settings.getClickCount(KeyEvent.KEYCODE_MEDIA_NEXT);
			int delayTime = clickCount > 0 ? settings.getMediaButtonDelay() : 0;
			mediaButtonHandler.setKeyState(clickCount != 0, KeyEvent.KEYCODE_MEDIA_NEXT, delayTime);
		}	
	}

	/**
	 * While the night clock shows, the proximity action setting chooses the response, and any
	 * value other than 2 or 3 behaves like 1. Without the clock, every detection simply announces
	 * the time.
	 */
	@Override
	public void onProximityDetected() {

		Logger.debug("DalriDorService", "call: onProximity()");

		if (isNightClockRunning()) {
			// 1: relaunch and announce, 2: announce only, 3: relaunch only
			switch (settings.getProximityAction()) {
			case 1:
				nightClockController.relaunchActivity();
				announceTime(null);
				break;
			case 2:
				announceTime(null);
				break;
			case 3:
				nightClockController.relaunchActivity();
				break;
			default:
				nightClockController.relaunchActivity();
				announceTime(null);
				break;
			}
		} else {
			announceTime(null);
		}	
		
		Logger.debug("DalriDorService", "return: onProximity()");
	}

	/**
	 * Only writes the level to preferences. The speech engine's volume is set from getTtsVolume in
	 * onCreate and when the tts volume key changes.
	 */
	@Override
	public void setVolumeLevel(int volume) {
		settings.setVolumeLevel(volume);		
	}
	
	/**
	 * BEGINS stops the proximity sensor, hides the clock, stops pulses, unregisters the screen
	 * monitor and stops shake detection, without changing any preference. ENDS rebuilds each one
	 * from the stored settings, so features disabled during the call stay off. Media button and
	 * headset handling are not touched here.
	 */
	@Override
	public void onCallStateChanged(CallState interruptState) {

		Logger.debug("DalriDorService",
				"call: onInterrupt(InterruptState interruptState)");

		switch (interruptState) {
		case BEGINS: {
			Logger.debug("DalriDorService", "call: onInterrupt - BEGINS");
			proximitySensor.stop();
			nightClockController.hideActivity(false);
			pulseGenerator.stopPulsing();
			powerButtonHandler.unregisterScreenMonitor(
					getApplicationContext());
			shakeDetector.stop();
			Logger.debug("DalriDorService",
					"return: onInterrupt - BEGINS");
		}
			break;
		case ENDS: {
			Logger.debug("DalriDorService", "call: onInterrupt - ENDS");
			// The order matters. The clock is hidden at this point, so applyProximitySettings
			// starts the sensor with the user's values. startNightClock may then show the clock
			// again and switch the sensor to its own gesture setup.
			applyProximitySettings();
			startNightClock(false);

			// Mirrors startPulseGenerator, but without speaking the interval status.
			if (settings.isSpeakingClockEnabled()) {
				pulseGenerator.setInterval(settings.getPulseInterval());
				pulseGenerator.setLabel(getPulseIntervalText(settings
						.getPulseInterval()) + ".");
				pulseGenerator.startPulsing();
			}

			if (settings.isPowerButtonEnabled()) {
				powerButtonHandler.registerScreenMonitor(
						getApplicationContext());
			}

			if (settings.isShakeDetectorEnabled()) {
				shakeDetector.start(this);
			}
			
			Logger.debug("DalriDorService", "return: onInterrupt - ENDS");
		}
			break;
		default:
			break;
		}

		Logger.debug("DalriDorService",
				"return: onInterrupt(InterruptState interruptState)");
	}

	/**
	 * The null guard lets an activity call this before onCreate has created the controller; the
	 * call is then ignored.
	 */
	public void attachNightClockActivity(Activity activity) {
		if (nightClockController != null) {
			nightClockController.setActivity(activity);
		}
	}

	/**
	 * Has no null guard, so it needs onCreate to have created the speech engine.
	 */
	public void setIntroUri(Uri uri) {
		speechEngine.setIntroUri(uri);
	}

	/**
	 * On disconnect with run-on-power set, the clock is hidden even if the separate night clock
	 * setting is on, and the stored connected flag is cleared. Without run-on-power, a disconnect
	 * changes nothing. On connect, true is always stored, and startNightClock shows the clock only
	 * if shouldRunNightClock allows it.
	 */
	@Override
	public void onPowerStateChanged(PowerState state) {

		switch (state) {
		case POWER_DISCONNECTED:

			Logger.info("DalriDorService", "POWER_DISCONNECTED");
			if (settings.isRunOnPower()) {
				stopNightClock(true);
				settings.setPowerConnected(false);
			}
			break;
		case POWER_CONNECTED:
			Logger.info("DalriDorService", "POWER_CONNECTED");
			settings.setPowerConnected(true);
			startNightClock(false);
			break;
		default:
			break;
		}
	}

	/**
	 * A service cannot show a dialog without an activity, so with no activity the user only sees a
	 * short toast. With an activity, a dialog is shown over it for the missing locale.
	 */
	@Override
	public void onLanguageUnavailable(Language locale, Activity activity) {

		if (activity == null) {

			Toast.makeText(this,
					getString(R.string.app_install_tts_data_title),
					Toast.LENGTH_SHORT).show();

		} else {

			PlayStoreDialog playStoreDialog = new PlayStoreDialog();
			playStoreDialog.show(locale, activity);
		}
	}

	/**
	 * Checks whether the power monitor has been started, not the stored power-connected flag.
	 */
	private boolean shouldRunNightClock() {

		return (settings.isRunOnPower() && powerConnectionMonitor
				.isStarted()) || settings.isNightClockEnabled();
	}

	/**
	 * Maps each interval to its label resource, and unknown values fall back to the every-minute
	 * label. Callers append "." before passing the result to the pulse generator.
	 */
	private String getPulseIntervalText(PulseInterval pulseInterval) {

		String result = null;

		switch (pulseInterval) {
		case PULSE_EVERY_MINUTE:
			result = getString(R.string.app_pulse_generator_interval_1);
			break;
		case PULSE_EVERY_EVEN_MINUTE:
			result = getString(R.string.app_pulse_generator_interval_2);
			break;
		case PULSE_EVERY_ODD_MINUTE:
			result = getString(R.string.app_pulse_generator_interval_3);
			break;
		case PULSE_EVERY_FIVE_MINUTES:
			result = getString(R.string.app_pulse_generator_interval_4);
			break;
		case PULSE_EVERY_TEN_MINUTES:
			result = getString(R.string.app_pulse_generator_interval_5);
			break;
		case PULSE_EVERY_FIFTEEN_MINUTES:
			result = getString(R.string.app_pulse_generator_interval_6);
			break;
		case PULSE_EVERY_TWENTY_MINUTES:
			result = getString(R.string.app_pulse_generator_interval_7);
			break;
		case PULSE_EVERY_THIRTY_MINUTES:
			result = getString(R.string.app_pulse_generator_interval_8);
			break;
		case PULSE_EVERY_SIXTY_MINUTES:
			result = getString(R.string.app_pulse_generator_interval_9);
			break;
		default:
			result = getString(R.string.app_pulse_generator_interval_1);
			break;
		}
		return result;
	}

	/**
	 * For the listed keys, the event's click type is compared with the configured one from
	 * getMediaButtonClick. A match announces the time; anything else is passed back through the
	 * handler as a media button event. The case block has no break, so it runs into default, which
	 * only breaks. Any other key code is ignored.
	 */
	@Override
	public void onMediaButtonEvent(MediaButtonEvent event) {
		
		Logger.debug("DalriDorService", "call: onMediaButtonEvent");
		
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: 
		case KeyEvent.KEYCODE_MEDIA_STOP:  
		case KeyEvent.KEYCODE_MEDIA_NEXT: 
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:  
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:  
		case KeyEvent.KEYCODE_MEDIA_REWIND:  
		case KeyEvent.KEYCODE_MEDIA_PLAY: {
			
			if (event.getClickType() == getMediaButtonClick(event.getKeyCode())) {
				announceTime(null);
			} else {

				Logger.info(
						"DalriDorService",
						"sendMediaButtonIntent " + event.getClickType().toString());
				mediaButtonHandler.sendMediaButtonEvent(event);
			}
		}
		default: {
			break;
		}
		}
		
		Logger.debug("DalriDorService", "return: onMediaButtonEvent");
	}
	
	/**
	 * Stores the received name; onHeadsetPlugged reads it back and gives it to the media button
	 * handler before registering.
	 */
	@Override
	public void onMessage(String message) {
		settings.setReceiverName(message);
	}
	
	/**
	 * Speaks arbitrary text in the chosen language. It quietly does nothing if the engine or
	 * settings are not yet created. The final flag passed is false, where announceTime passes
	 * true.
	 */
	public void speakText(String text, Activity activity) {

		if (speechEngine != null && settings != null) {

			Language locale = settings.getLanguage();
			speechEngine.speak(text, locale, activity, false);			
		}
	}
	
	/**
	 * Acts only while the clock shows. When hideActivity returns true, the clock is no longer
	 * showing, so applyProximitySettings passes its guard and restores the user's sensor setup. If
	 * proximity is disabled, the sensor is stopped instead of staying in the clock's
	 * configuration.
	 */
	public void stopNightClock(boolean activityHasChanged) {

		Logger.debug("DalriDorService", "call: stopNightClockService()");

		if (isNightClockRunning()) {

			if (nightClockController.hideActivity(activityHasChanged)) {

				if (settings.isProximityEnabled()) {
					applyProximitySettings();
				} else {
					proximitySensor.stop();
				}
			}
		}
		
		Logger.debug("DalriDorService", "return: stopNightClockService()");
	}

	@Override
	public void onPowerButtonPressed() {

		Logger.debug("DalriDorService", "call: onPowerButtonPressed");
		announceTime(null);
		Logger.debug("DalriDorService", "return: onPowerButtonPressed");
	}

	/**
	 * onCreate calls this with CHECK_VOICE_DATA_PASS when no voice data check is required. That
	 * replaces the stored init status set just before.
	 */
	public void setInitStatus(int status) {
		if (speechEngine != null) {
			speechEngine.setInitStatus(status);
		}
	}

	public void addNightClockActivity(Activity activity) {
		if (nightClockController != null) {
			nightClockController.addActivity(activity);
		}
	}

	@Override
	public void onShake() {
		
		Logger.debug("DalriDorService", "call: onShake");
		
		announceTime(null);
		
		Logger.debug("DalriDorService", "return: onShake");
	}

	public void removeNightClockActivity(Activity activity) {
		if (nightClockController != null) {
			nightClockController.removeActivity(activity);
		}
	}

	/**
	 * Has no null guard, so it needs onCreate to have created the controller.
	 */
	public boolean isNightClockRunning() {
		return nightClockController.isShowing();
	}

	/**
	 * Returns false without speaking if the engine, formatter or settings are still null.
	 * Otherwise it formats the current time in the stored language on each call and returns the
	 * result of speak.
	 */
	public boolean announceTime(Activity activity) {
		boolean status = false;

		if (speechEngine != null && announcementBuilder != null && settings != null) {
			
			Language locale = settings.getLanguage();
			String announcement = announcementBuilder.formatTime(locale);
			status = speechEngine.speak(announcement, locale, activity, true);
		}
		
		return status;
	}

	/**
	 * Does nothing unless the speaking clock setting is on. It starts pulsing with the stored
	 * interval and label, then speaks the notification title, a space and the interval label. That
	 * status is spoken in the engine's default language, not the stored one. For example, with ten
	 * minutes selected it speaks the title followed by the interval_5 text.
	 */
	public void startPulseGenerator() {
		
		if (settings.isSpeakingClockEnabled()) {

			PulseInterval pulseInterval = settings.getPulseInterval();

			pulseGenerator.setInterval(pulseInterval);
			pulseGenerator.setLabel(getPulseIntervalText(settings
					.getPulseInterval()) + ".");
			pulseGenerator.startPulsing();
			
			String intervalStatus = getResources().getString(R.string.app_notification_title_pulse_generator) + " ";
			
			switch (pulseInterval) {
			case PULSE_EVERY_MINUTE:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_1);
				break;
			case PULSE_EVERY_EVEN_MINUTE:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_2);
				break;
			case PULSE_EVERY_ODD_MINUTE:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_3);
				break;
			case PULSE_EVERY_FIVE_MINUTES:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_4);
				break;
			case PULSE_EVERY_TEN_MINUTES:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_5);
				break;
			case PULSE_EVERY_FIFTEEN_MINUTES:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_6);
				break;
			case PULSE_EVERY_TWENTY_MINUTES:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_7);
				break;
			case PULSE_EVERY_THIRTY_MINUTES:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_8);
				break;
			case PULSE_EVERY_SIXTY_MINUTES:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_9);
				break;
			default:
				intervalStatus += getResources().getString(R.string.app_pulse_generator_interval_9);
				break;
			}
			
			// There is no activity here, so any language-unavailable callback from this call takes
			// the toast branch.
			speechEngine.speak(intervalStatus, speechEngine.getDefaultLanguage(), null, false);
		}
	}

	/**
	 * Speaks the localized welcome message, a space and the formatted time. It uses the same null
	 * guards and false result as announceTime.
	 */
	public boolean announceWelcome(Activity activity) {
		boolean status = false;

		if (speechEngine != null && announcementBuilder != null && settings != null) {
			Language locale = settings.getLanguage();
			String message = getWelcomeMessage(locale);
			String time = announcementBuilder.formatTime(locale);
			String announcement = message + " " + time;
			status = speechEngine.speak(announcement, locale, activity, false);
		}
		return status;
	}

	/**
	 * Has no null guard and does not change the speaking clock preference; callers that want the
	 * change to persist update settings themselves.
	 */
	public void stopPulseGenerator() {
		pulseGenerator.stopPulsing();
	}

	public boolean isPulseGeneratorRunning() {
		return pulseGenerator.isRunning();
	}

	/**
	 * With speaking-clock-on-headset set, plugging in saves the speaking clock as enabled and
	 * starts pulses. This only happens if pulses are not already running and the detector is
	 * registered. When media buttons are enabled, the key states, receiver name, receiver and
	 * observer are set up, in that order.
	 */
	@Override
	public void onHeadsetPlugged() {

		if (settings.isSpeakingClockOnHeadset()) {
			if (!pulseGenerator.isRunning() && headsetHandler.isRegistered()) {
				settings.setSpeakingClockEnabled(true);
				startPulseGenerator();
			}
		}

		if (settings.isMediaButtonEnabled() && headsetHandler.isRegistered()) {
			applyMediaButtonSettings();
			mediaButtonHandler.setReceiverName(settings.getReceiverName());
			mediaButtonHandler.registerReceiver();
			mediaButtonHandler.startObserver();
		}
	}

	/**
	 * Undoes the pulse start under the same conditions. The media button observer and receiver are
	 * always removed, whatever the media button setting is.
	 */
	@Override
	public void onHeadsetUnplugged() {

		if (settings.isSpeakingClockOnHeadset()) {
			if (pulseGenerator.isRunning() && headsetHandler.isRegistered()) {
				settings.setSpeakingClockEnabled(false);
				stopPulseGenerator();
			}
		}

		mediaButtonHandler.stopObserver();
		mediaButtonHandler.unregisterReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Settings are opened first because every later step reads them. startNightClock runs before
	 * the power monitor is started, so at that moment only the night clock setting can show the
	 * clock. applyProximitySettings follows it, so the sensor is only started with user values
	 * when the clock stayed hidden.
	 */
	@Override
	public void onCreate() {
		
		Logger.debug("DalriDorService", "call: onCreate");

		settings = new AppPreferences();

		if (settings != null) {

			settings.open(getApplicationContext(), this);

			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			interruptHandler = new CallStateHandler(this);
			telephonyManager.listen(interruptHandler,
					PhoneStateListener.LISTEN_CALL_STATE);

			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"DalriDorService");

			powerConnectionMonitor = new PowerConnectionMonitor();
			powerConnectionMonitor.initialize(getApplicationContext(), this);

			proximitySensor = new ProximitySensor();
			proximitySensor.attach(this, getApplicationContext());
			

			nightClockController = new NightClockSession();
			
			
			nightClockController.start(
					getApplicationContext(),
					DalriDorService.class,
					DalriDor_2.class,
					getString(R.string.app_notification_title_night_clock),
					getString(R.string.app_notification_text_night_clock),
					"DalriDor.App.NightClock.ACTION_STOP_NOTIFICATION",
					R.drawable.ic_state_night_clock);
			
			nightClockController.setShowNotification(settings.isNightClockNotification());
			
			startNightClock(false);

			if (settings.isRunOnPower()) {
				powerConnectionMonitor.start();
			}

			applyProximitySettings();

			speechEngine = new SpeechService();
			speechEngine.initialize(getApplicationContext(), this, this);

			Language currentLanguage = settings.getLanguage();

			// The system placeholder is resolved to the engine's default language and saved. Later
			// reads then get a concrete language that getWelcomeMessage and the formatter can use.
			if (currentLanguage == Language.system) {
				currentLanguage = speechEngine.getDefaultLanguage();
				settings.setLanguage(currentLanguage);
			}

			speechEngine.setLanguage(currentLanguage);			
			speechEngine.setDucking(settings.isSystemIndependentVolume());
			speechEngine.setVolume(settings.getTtsVolume());
			
			speechEngine.setAudioFlags(
					settings.isRingerModeSelected(AudioManager.RINGER_MODE_SILENT),
					settings.isRingerModeSelected(AudioManager.RINGER_MODE_VIBRATE),
					settings.isRingerModeSelected(AudioManager.RINGER_MODE_NORMAL));
			
			speechEngine.setBluetoothScoOn(settings.isVolumeControlAllowed());
			speechEngine.setIntroUri(settings.getIntroSoundUri());
			speechEngine.setInitStatus(settings.getTtsInitStatus());

			if (!settings.isTtsCheckRequired()) {
				setInitStatus(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
			}

			announcementBuilder = new TimeFormatter();
			announcementBuilder.attach(getApplicationContext());
			announcementBuilder
					.setStyle(settings.getSpeakingClockStyle());
			announcementBuilder.setHourFormat(settings.getHourFormat());
			announcementBuilder.setPartOfDayEnabled(settings.isTimeOfDayEnabled());
			announcementBuilder
					.setPrefixEnabled(settings.isIntroTextEnabled());

			pulseGenerator = new PulseGenerator();
			pulseGenerator.attach(getApplicationContext(),
					DalriDorService.class,
					getString(R.string.app_notification_title_pulse_generator),
					getString(R.string.app_notification_text_pulse_generator),
					"DalriDor.App.Pulse.ACTION_STOP_NOTIFICATION",
					R.drawable.ic_state_pulse_generator,
					"dalridor.app.ACTION_PULSE_ANNOUNCE_TIME");
			
			pulseGenerator.setInterval(settings.getPulseInterval());
			pulseGenerator.setLabel(getPulseIntervalText(settings
					.getPulseInterval()) + ".");
			pulseGenerator.setShowNotification(settings.isPulseNotification());
			
			if (settings.isSpeakingClockEnabled()) {
				pulseGenerator.startPulsing();				
			}

			mediaButtonHandler = new MediaButtonService();
			mediaButtonHandler.start(getApplicationContext(), this, DalriDorService.class, this);
			applyMediaButtonSettings();
			
			headsetHandler = new HeadsetPlugDetector();			
			headsetHandler.register(getApplicationContext(), this);

			powerButtonHandler = new PowerButtonService();
			powerButtonHandler.configure(this);			
			// The stored delay is multiplied by 1000 before being passed as milliseconds, so a
			// stored 2 becomes 2000.
			powerButtonHandler.setDelayMillis(settings.getPowerButtonDelay() * 1000);
			
			if (settings.isPowerButtonEnabled()) {
				powerButtonHandler.registerScreenMonitor(
						getApplicationContext());
			}

			shakeDetector = new ShakeDetector();
			shakeDetector.attach(getApplicationContext());
			shakeDetector.setVibrate(true);
			// The stored sensitivity is divided by 10 as a float, so a stored 25 becomes 2.5f.
			shakeDetector.setSensitivity(settings.getShakeSensitivity() / 10.0F);
			shakeDetector.setShakeCount(settings.getShakeCounter());			
			// setVibrate follows the shake vibrate setting here and in onSharedPreferenceChanged;
			// this call replaces the true set above.
			shakeDetector.setVibrate(settings.isShakeVibrate());
			
			if (settings.isShakeDetectorEnabled()) {
				shakeDetector.start(this);
			}		

		}
		
		Logger.debug("DalriDorService", "return: onCreate");
	}

	/**
	 * Unregisters the call-state listener first, then stops and releases each helper. Settings are
	 * closed last, after nothing else reads them. Every field is used without a null check, so
	 * this depends on onCreate having completed.
	 */
	@Override
	public void onDestroy() {
		
		Logger.debug("DalriDorService", "call: onDestroy");

		telephonyManager.listen(interruptHandler, PhoneStateListener.LISTEN_NONE);

		shakeDetector.stop();
		shakeDetector.release();
		
		powerButtonHandler.unregisterScreenMonitor(
				getApplicationContext());
		powerButtonHandler.unconfigure();
		
		headsetHandler.unregister(getApplicationContext());
		mediaButtonHandler.stopObserver();
		mediaButtonHandler.unregisterReceiver();
		mediaButtonHandler.stop();

		pulseGenerator.stopPulsing();
		pulseGenerator.detach();

		announcementBuilder.release();

		speechEngine.shutdown();		

		nightClockController.hideActivity(false);
		nightClockController.stop();
		
		proximitySensor.stop();
		proximitySensor.release();

		powerConnectionMonitor.stop();
		powerConnectionMonitor.release();

		settings.close();
		
		Logger.debug("DalriDorService", "return: onDestroy");
	}

	/**
	 * Dispatches on the changed key and updates only the helper that uses it. Keys not listed are
	 * just logged.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		Logger.debug("DalriDorService", "call: onSharedPreferenceChanged " + key);

		if (key.equals("pref_checkbox_proximity")) {

			// The sensor is stopped and the clock hidden, then both are rebuilt. startNightClock
			// re-reads the current settings, and applyProximitySettings starts the sensor with the
			// new values only if the clock did not reappear.
			proximitySensor.stop();
			nightClockController.hideActivity(false);
			startNightClock(false);
			applyProximitySettings();
		}
		else if (key.equals("pref_list_proximity_gesture")) {
			
			proximitySensor.setGesture(settings.getProximityGesture());
			
		} else if (key.equals("pref_preference_proximity_speed_of_recognition")) {
			
			proximitySensor.setSpeed(settings.getProximitySpeed());
			
		} else if (key.equals("pref_checkbox_proximity_vibrate")) {
			
			// Reads the new value straight from the SharedPreferences passed in, using false as
			// the default when the key is missing.
			if (sharedPreferences.getBoolean(key, false)) {
				proximitySensor.setVibrate(true);
			} else {
				proximitySensor.setVibrate(false);
			}
			
		} else if (key.equals("pref_checkbox_proximity_disabled_while_screen_on")) {
			
			// Both branches differ only in the flag. The sensor and clock are cycled in each so
			// the new flag takes effect whichever way the clock ends up.
			if (sharedPreferences.getBoolean(key, true)) {
				proximitySensor.setDisabledWhileScreenOn(true);
				proximitySensor.stop();
				nightClockController.hideActivity(false);
				startNightClock(false);
				applyProximitySettings();
			} else {
				proximitySensor.setDisabledWhileScreenOn(false);
				proximitySensor.stop();
				nightClockController.hideActivity(false);
				startNightClock(false);
				applyProximitySettings();
			}
			
		} else if (key.equals("pref_list_headset_hook_button")
				|| key.equals("pref_list_headset_media_play_pause_button")
				|| key.equals("pref_list_headset_media_stop_button")
				|| key.equals("pref_list_headset_media_previous_button")
				|| key.equals("pref_list_headset_media_next_button")) {
			
			// When enabled, receivers are only set up if a headset is plugged in, and
			// onHeadsetPlugged covers later plug-ins. When disabled, they are removed right away.
			if (settings.isMediaButtonEnabled()) {
				if (headsetHandler.isHeadsetPlugged()) {
					applyMediaButtonSettings();
					mediaButtonHandler.registerReceiver();
					mediaButtonHandler.startObserver();
				}
			} else {
				mediaButtonHandler.stopObserver();
				mediaButtonHandler.unregisterReceiver();
			}
			
		} else if (key.equals("pref_checkbox_power")) {
			
			// Enabling starts the monitor and then shows the clock if the monitor reports started.
			// On disabling, isStarted is checked before stop, because after stop it no longer
			// reflects the old state. The clock is only hidden there when the night clock setting
			// is off.
			if (sharedPreferences.getBoolean(key, false)) {
				powerConnectionMonitor.start();
				if (powerConnectionMonitor.isStarted()) {
					startNightClock(false);
				}
				
			} else {
				
				if (powerConnectionMonitor.isStarted()
						&& !settings.isNightClockEnabled()) {
					
					stopNightClock(false);
				}
				
				powerConnectionMonitor.stop();
			}
			
		} else if (key.equals("pref_checkbox_speaking_clock_headset")) {
			
			// Registering the detector matters because both headset callbacks check isRegistered
			// before changing the speaking clock.
			if (sharedPreferences.getBoolean(key, false)) {
				headsetHandler.register(getApplicationContext(), this);
			} else {
				headsetHandler.unregister(getApplicationContext());
			}
			
		} else if (key.equals("pref_internal_night_clock")) {
			
			if (settings.isNightClockEnabled()) {
				startNightClock(false);
			} else {
				stopNightClock(false);
			}
			
		} else if (key.equals("pref_list_speaking_clock_style")) {
			
			announcementBuilder
					.setStyle(settings.getSpeakingClockStyle());
			
		} else if (key.equals("pref_list_language")) {
			
			speechEngine.setLanguage(settings.getLanguage());
			
		} else if (key.equals("pref_checkbox_list_ringer_mode")) {
			
			speechEngine.setAudioFlags(
					settings.isRingerModeSelected(AudioManager.RINGER_MODE_SILENT),
					settings.isRingerModeSelected(AudioManager.RINGER_MODE_VIBRATE),
					settings.isRingerModeSelected(AudioManager.RINGER_MODE_NORMAL));
			
		} else if (key.equals("pref_list_time_hour_format")) {
			
			announcementBuilder.setHourFormat(settings.getHourFormat());
			
		} else if (key.equals("pref_checkbox_intro_text")) {
			
			announcementBuilder
					.setPrefixEnabled(settings.isIntroTextEnabled());
			
		} else if (key.equals("pref_checkbox_time_of_day")) {
			
			announcementBuilder.setPartOfDayEnabled(settings.isTimeOfDayEnabled());
			
		} else if (key.equals("pref_checkbox_system_independent_volume")) {
			
			Logger.debug("DalriDorService", "call: pref_checkbox_system_independent_volume");
			
			speechEngine.setDucking(settings.isSystemIndependentVolume());
			 
		} else if (key.equals("pref_preference_tts_volume")) {
			
			Logger.debug("DalriDorService", "call: pref_preference_tts_volume");
			
			speechEngine.setVolume(settings.getTtsVolume());
			 
		} else if (key.equals("pref_checkbox_volume_control_is_allowed")) {
			
			Logger.debug("DalriDorService", "call: pref_checkbox_volume_control_is_allowed");
			
			speechEngine.setBluetoothScoOn(settings.isVolumeControlAllowed());
			 
		} else if (key.equals("pref_preference_wired_headset_multiple_click_delay")) {
			
			Logger.debug("DalriDorService", "call: pref_preference_wired_headset_multiple_click_delay");
			
			applyMediaButtonSettings();
			 
		} else if (key.equals("pref_preference_headset_media_button_multiple_click_delay")) {
			
			Logger.debug("DalriDorService", "call: pref_preference_headset_media_button_multiple_click_delay");
			
			applyMediaButtonSettings();
			 
		} else if (key.equals("pref_checkbox_night_clock_notification")) {
			nightClockController.setShowNotification(settings.isNightClockNotification());
		} 
		else if (key.equals("pref_checkbox_pulse_generator_notification")) {
			pulseGenerator.setShowNotification(settings.isPulseNotification());
		} else if (key.equals("pref_checkbox_power_button")) {
		
			if (settings.isPowerButtonEnabled()) {
				powerButtonHandler.registerScreenMonitor(
						getApplicationContext());
			} else {
				powerButtonHandler.unregisterScreenMonitor(
						getApplicationContext());
			}
			
			
		} else if (key.equals("pref_checkbox_shake_detector")) {
			
			if (settings.isShakeDetectorEnabled()) {
				shakeDetector.start(this);
			} else {
				shakeDetector.stop();
			}
			
			
		} else if (key.equals("pref_preference_shake_detector_sensitivity")) {
			
			Logger.info("DalriDorService", "SHAKE: " + settings.getShakeSensitivity());
			shakeDetector.setSensitivity(settings.getShakeSensitivity() / 10.0F);
			
			
		} else if (key.equals("pref_preference_shake_counter")) {
			
			shakeDetector.setShakeCount(settings.getShakeCounter());
			
			
		} else if (key.equals("pref_checkbox_shake_vibrate")) {
			
			if (sharedPreferences.getBoolean(key, false)) {
				shakeDetector.setVibrate(true);
			} else {
				shakeDetector.setVibrate(false);
			}
			
			
		} else if (key.equals("pref_preference_power_button_click_delay")) {
			
			// Same seconds-to-milliseconds conversion as in onCreate.
			powerButtonHandler.setDelayMillis(settings.getPowerButtonDelay() * 1000);	
			
		}

		Logger.debug("DalriDorService", "return: onSharedPreferenceChanged");
	}	
	

	/**
	 * Compares the intent action with each known string; compareTo returning 0 means the strings
	 * are equal. A null intent or null action skips all handling. The return value is always the
	 * base class default.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Logger.debug("DalriDorService",
				"DalriDorService: call onStartCommand()");

		if (intent != null) {

			String action = intent.getAction();

			if (action != null) {

				Logger.info("DalriDorService",
						"ACTION: " + action);

				if (action
						.compareTo("dalridor.app.ACTION_ANNOUNCE_TIME") == 0) {
					
					Logger.debug("DalriDorService",
							"dalridor.app.ACTION_ANNOUNCE_TIME received");
					
					// The announcement is skipped when the wake lock is already held. Otherwise
					// the lock is acquired just for the announceTime call and released right after
					// it.
					if (wakeLock != null && wakeLock.isHeld() == false) {

						Logger.debug("DalriDorService",
								"DalriDorService WakeLock acquired");

						wakeLock.acquire();
						announceTime(null);
						wakeLock.release();

						Logger.debug("DalriDorService",
								"DalriDorService WakeLock released");
					}
				} else if (action
						.compareTo("dalridor.app.ACTION_RESTART_MEDIA_BUTTON_RECEIVER") == 0) {

					// Re-registers only the receiver, and only while a headset is plugged in and
					// media buttons are enabled.
					if (headsetHandler.isHeadsetPlugged()) {

						if (settings.isMediaButtonEnabled()) {
							mediaButtonHandler.registerReceiver();
						}
					}
				} else if (action
						.compareTo("DalriDor.App.NightClock.ACTION_STOP_NOTIFICATION") == 0) {

					Logger.debug(
							"DalriDorService",
							"DalriDor.App.NightClock.ACTION_STOP_NOTIFICATION received");

					// Clearing the stored power-connected flag and then hiding the clock handles a
					// stop from the night clock notification.
					settings.setPowerConnected(false);
					stopNightClock(false);
				} else if (action
						.compareTo("DalriDor.App.Pulse.ACTION_STOP_NOTIFICATION") == 0) {

					Logger.debug("DalriDorService",
							"DalriDor.App.Pulse.ACTION_STOP_NOTIFICATION received");
					// The speaking clock is saved as disabled before stopping. That way a later
					// call end or service restart, which both check the setting, does not start
					// pulses again.
					settings.setSpeakingClockEnabled(false);
					stopPulseGenerator();
					
				} else if (action
						.compareTo("dalridor.app.ACTION_PULSE_ANNOUNCE_TIME") == 0) {
					
					Logger.debug("DalriDorService",
							"dalridor.app.ACTION_PULSE_ANNOUNCE_TIME received");
					
					if (wakeLock != null && wakeLock.isHeld() == false) {

						Logger.debug("DalriDorService",
								"DalriDorService WakeLock acquired");

						wakeLock.acquire();
						
						// On API 19 and later, the generator is stopped and started again before
						// each pulse announcement. Earlier versions leave it running untouched.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							pulseGenerator.stopPulsing();
							pulseGenerator.startPulsing();
						}
						
						announceTime(null);
						wakeLock.release();

						Logger.debug("DalriDorService",
								"DalriDorService WakeLock released");
					}
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
