package DalriDor.App;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * Plays Android's part for the start and the tests: the service that a binding creates, the
 * launcher's start of the app and the text-to-speech engine's answers.
 */
class AppHost {
	static DalriDorService service;

	/**
	 * Creates DalriDorService as Android does for startService and bindService. Android reports
	 * the call state after onCreate, Robolectric inside listen(): the report is held till then.
	 */
	static DalriDorService createService() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setCallState(-1);
		service = Robolectric.buildService(DalriDorService.class).create().get();
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DalriDorService.class), service.onBind(null));
		return service;
	}

	/** Starts the app from the launcher, as a person opens it. */
	static ActivityController<DalriDor_2> launch() {
		Application app = RuntimeEnvironment.getApplication();
		// A service of an earlier test belongs to another application.
		if (service == null || service.getApplication() != app) {
			createService();
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		ActivityController<DalriDor_2> controller = (ActivityController<DalriDor_2>) (ActivityController<?>)
				Robolectric.buildActivity(DalriDor_2.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * The engine reports its start; returns what it was asked to say, or null.
	 */
	static String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts == null) {
			return null;
		}
		if (shadowOf(tts).getLastSpokenText() == null && !shadowOf(tts).isShutdown()) {
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(tts).getLastSpokenText();
	}
}
