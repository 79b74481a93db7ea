/*
 * Pins rules of helper classes the app depends on, each driven directly under Robolectric. A
 * night-clock session must start again after being stopped while showing; a timeout timer started
 * a second time must replace the first; both TTS engine classes must shut down and release an
 * earlier engine on a second create and must let the done callback speak again; the speech service
 * must speak after shutdown and a fresh initialize. Timed steps move the main looper's clock
 * through idleFor.
 */
package com.talratro.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import com.talratro.android.nightclock.NightClockSession;
import com.talratro.android.speech.Language;
import com.talratro.android.speech.SpeechService;
import com.talratro.android.speech.engine.TextToSpeechEngine;
import com.talratro.android.speech.engine.TextToSpeechWrapper;
import com.talratro.android.speech.engine.TtsEngine;
import com.talratro.android.speech.engine.UtteranceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import DalriDor.App.DalriDorServiceTest;
import DalriDor.App.TimeoutTimer;

/** Rules of the helper parts that the app rests on, where the app's own runs can't reach them. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
	/**
	 * The application context Robolectric provides for the test, passed to every helper that needs
	 * one.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void nightClockSessionStopsWhileShowingAndStartsAgain() {
		NightClockSession session = new NightClockSession();
		// Object.class stands in for the classes start asks for; only the boolean results are
		// checked.
		assertTrue(session.start(app, Object.class, Object.class, "title", "text", "action", 1));
		assertTrue(session.showActivity(false));
		assertTrue(session.stop());
		assertTrue(session.start(app, Object.class, Object.class, "title", "text", "action", 1));
	}

	@Test
	public void timeoutTimerStartedAgainReplacesTheRunningOne() {
		TimeoutTimer timer = new TimeoutTimer();
		List<String> fired = new ArrayList<String>();
		// Timeline: the first timer is due at 3000 ms; the second, started at 2000 ms, is due at
		// 5000 ms. At 4000 ms nothing may have fired, and at 5000 ms only "second".
		timer.start(3000, () -> fired.add("first"));
		timer.resume();
		idleFor(2000);
		timer.start(3000, () -> fired.add("second"));
		timer.resume();
		idleFor(2000); // past the end of the first
		assertTrue(fired.isEmpty());
		idleFor(1000);
		assertEquals("[second]", fired.toString());
	}

	@Test
	@Config(shadows = DalriDorServiceTest.Engine.class)
	public void enginesShutTheFormerEngineDownAndLetTheDoneCallbackSpeakAgain() {
		// Each engine class runs through the same steps; its simple name labels every assert so a
		// failure shows which one broke.
		for (TtsEngine engine : new TtsEngine[] {new TextToSpeechEngine(), new TextToSpeechWrapper()}) {
			String name = engine.getClass().getSimpleName();
			engine.setInitStatus(1);
			// onReady speaks "one" and onDone speaks "two", so the last spoken text shows which
			// callback ran last.
			UtteranceCallback chain = new UtteranceCallback() {
				public void onReady() { engine.speak("one", 0); }
				public void onDone() { engine.speak("two", 0); }
				public void onError() { }
				public void onStart() { }
			};
			assertTrue(name, engine.create(app, chain));
			// The first TTS instance and wake lock are captured before the second create, so the
			// asserts below can check what became of them.
			TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
			PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
			assertTrue(name, engine.create(app, chain));
			assertTrue(name, shadowOf(first).isShutdown());
			assertFalse(name, firstLock.isHeld());
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			// Reporting success on the newest instance should reach onReady, which speaks "one".
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			assertEquals(name, "one", shadowOf(tts).getLastSpokenText());
			// The two classes take completion through different methods; both are given the same
			// utterance id.
			if (engine instanceof TextToSpeechEngine) {
				((TextToSpeechEngine) engine).onDone("EndOfSpeaking");
			} else {
				((TextToSpeechWrapper) engine).onUtteranceCompleted("EndOfSpeaking");
			}
			assertEquals(name, "two", shadowOf(tts).getLastSpokenText());
			// Speaking from the done callback must leave the newest instance running.
			assertFalse(name, shadowOf(tts).isShutdown());
		}
	}

	@Test
	public void speechServiceSpeaksAgainAfterShutdownAndInitialize() {
		SpeechService speech = new SpeechService();
		// The first initialize and shutdown only set up the state under test; their results are
		// not checked.
		speech.initialize(app, level -> { }, (language, activity) -> { });
		speech.shutdown();
		assertTrue(speech.initialize(app, level -> { }, (language, activity) -> { }));
		// The voice-data check has to report a pass before speak is expected to return true.
		speech.setInitStatus(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertTrue(speech.speak("one", Language.en_US, null, false));
	}

	private static void idleFor(int millis) {
		// Moves the main looper's clock forward by the given time, running every task that falls
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
