package com.talratro.android.speech;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.talratro.android.audio.AudioOptions;
import com.talratro.android.audio.AudioOutputController;
import com.talratro.android.speech.engine.TextToSpeechEngine;
import com.talratro.android.speech.engine.TextToSpeechWrapper;
import com.talratro.android.speech.engine.TtsEngine;
import com.talratro.android.speech.engine.UtteranceCallback;
import com.talratro.android.timer.Logger;

import java.io.IOException;
import java.util.Locale;

/**
 * Manages access to Android's speech services.
 * To use this speech service
 * a new instance has to be created and initialized individually.
 */
public class SpeechService implements UtteranceCallback {

    private Activity activity;
    private Context context = null;
    private TtsEngine engine = null;
    private boolean active = false;
    private AudioManager audioManager = null;
    private AudioOutputController audioController = null;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    private AudioOptions audioOptions = null;
    private boolean playInSilentMode = true;
    private boolean playInVibrateMode = true;
    private boolean playInNormalMode = true;
    private boolean bluetoothScoOn = false;
    private Language language = Language.system;
    private String text = "";
    private boolean ducking = false;
    private int volume = 50;
    private LanguageUnavailableListener fallbackListener = null;
    private MediaPlayer introPlayer = null;
    /**
     * Default intro sound is the notification ringtone, but it only plays when speak was called
     * with enableIntroSound true.
     */
    private Uri introUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private boolean introEnabled = false;

    public SpeechService() {
        engine = newEngine();
    }

    private static TtsEngine newEngine() {
        // TextToSpeechEngine targets API level 15 and above, so older devices get
        // TextToSpeechWrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return new TextToSpeechEngine();
        } else {
            return new TextToSpeechWrapper();
        }
    }

    /**
     * Starts playing the intro sound specified with intro_uri
     *
     * @param intro_uri
     * @return returns the duration of the intro in milliseconds
     */
    private int playIntro(Uri intro_uri) {
        Logger.debug("SpeechService", "Play intro sound");
        int duration = 0;

        try {
            // Without an enabled intro or a URI the duration stays 0, so the engine queues no
            // leading silence.
            if (introEnabled && intro_uri != null) {
                // Releases any earlier intro player before a new one takes its place.
                stopIntro();
                introPlayer = new MediaPlayer();
                if (introPlayer != null) {
                    introPlayer.setDataSource(context, intro_uri);
                    introPlayer.prepare();
                    introPlayer.start();
                    // Duration is in milliseconds and becomes the engine's leading silence, so a
                    // 1200 ms intro delays speech by 1200 ms.
                    duration = introPlayer.getDuration();
                    Logger.info("SpeechService", "TTS delay:" + duration);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Stops the currently played intro sound
     */
    private void stopIntro() {
        if (introPlayer != null) {
            introPlayer.stop();
            introPlayer.release();
            introPlayer = null;
            Logger.debug("SpeechService", "Intro sound stopped");
        }
    }

    /**
     * Passes the given value to the engine as its init status
     *
     * @param initStatus
     */
    public void setInitStatus(int initStatus) {
        // With TextToSpeechEngine, create only succeeds when the last value passed here is 1 or
        // -2, so speak fails otherwise.
        engine.setInitStatus(initStatus);
    }

    /**
     * Set the URI of the intro sound file
     *
     * @param uri
     */
    public void setIntroUri(Uri uri) {
        introUri = uri;
    }

    /**
     * Set speech language
     *
     * @param lang
     */
    public void setLanguage(Language lang) {
        this.language = lang;
    }

    /**
     * Enable/disable music ducking during speech service activity
     *
     * @param on
     */
    public void setDucking(boolean on) {
        // Ignored until initialize has succeeded; the flag is read on the next speak and when
        // speaking ends.
        if (active) {
            ducking = on;
        }
    }

    /**
     * Shuts the speech services down and resets it in order to be
     * recreateable
     *
     * @return true if service has been terminated
     */
    public boolean shutdown() {

        // Returns true even when the service was never active; afterwards active is false, so
        // speak returns false.
        if (active) {
            engine.shutdown();
            engine = null;
            context = null;
            active = false;
        }
        return true;
    }

    /**
     * Initialize the speech services.
     *
     * @param application_context
     * @param anOptions
     * @return true if the service has been initialized
     */
    public boolean initialize(Context application_context, AudioOptions anOptions, LanguageUnavailableListener oNotifyAboutLanguageProblems) {
        boolean bResult = false;

        // All three arguments must be non-null; otherwise nothing is stored and false is returned.
        if (application_context != null && anOptions != null && oNotifyAboutLanguageProblems != null) {
            context = application_context;
            audioOptions = anOptions;
            fallbackListener = oNotifyAboutLanguageProblems;
            // shutdown dropped the engine, so a new one is made as in the constructor.
            if (engine == null) {
                engine = newEngine();
            }
            active = true;
            bResult = active;
        }

        return bResult;
    }

    /**
     * Returns true once engine creation has started; the text is spoken later from onReady, after
     * the engine reports its init result. The language argument replaces any value set with
     * setLanguage.
     */
    public boolean speak(String textToSpeak, Language language, Activity whichActivity, boolean enableIntroSound) {
        Logger.debug("SpeechService", "start speaking");
        if (active) {

            // store data for the next step
            text = textToSpeak;
            activity = whichActivity;
            this.language = language;
            introEnabled = enableIntroSound;

            // get the audio controller
            audioController = new AudioOutputController();

            // check if audio output is allowed, otherweise stop and return failure
            if (audioController != null) {
                if (audioController.init(context, audioOptions)) {
                    // Ringer modes and SCO state come from the setters and are applied anew on
                    // every call.
                    audioController.setRingerModes(playInSilentMode, playInVibrateMode, playInNormalMode);
                    audioController.setBluetoothScoOn(bluetoothScoOn);
                    if (audioController.isOutputAllowed()) {
                        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // request audio focus from android
                        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) ==
                                AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            // if ducking is allowed
                            if (ducking) {
                                // ask audio controller to lower the output level
                                audioController.lowerVolume(volume, AudioManager.STREAM_MUSIC);
                            }
                        }

                        // The engine is created even when audio focus was refused; only ducking
                        // depends on the focus grant.
                        if (engine.create(context, this)) {
                            return true;
                        }
                        // No engine: focus and ducking are released as after an error.
                        onError();
                    } else {
                        Logger.info("SpeechService", "Audio output is not allowed");
                    }
                }
            }
        }
        return false;
    }

    /**
     * Set the ringer modes in which the audio from the Service will be played
     * Every mode in which the audio should be played has to be active
     *
     * @param playInSilent if audio should be played in silent mode
     * @param playInVibrate if audio should be played in vibrate mode
     * @param playInNormal if audio should be played in normal mode
     * @return true if the flags have been set
     */
    public boolean setAudioFlags(boolean playInSilent, boolean playInVibrate, boolean playInNormal) {
        boolean bResult = false;
        if (active) {
            playInSilentMode = playInSilent;
            playInVibrateMode = playInVibrate;
            playInNormalMode = playInNormal;
            bResult = true;
        }
        return bResult;
    }

    @Override
    public void onReady() {
        // A failed engine init still calls onReady, but with a listener state other than SUCCESS,
        // so nothing is spoken.
        if (active && engine.getListenerState() == TextToSpeech.SUCCESS) {

            // get the correct language for speaking
            Language lang = (language == Language.system) ?
                    getDefaultLanguage() : language;

            // if enforced language has been chosen,
            // it's not allowed to change the language during runtime
            // so ignore the language change request
            if (engine.hasEnforcedDefaults()) {
                // When Android enforces defaults, the engine's current language wins over the
                // requested one.
                lang = engine.getLanguage();
            }

            // switch to the correct language
            int iLangResult = engine.setLanguage(lang);
            // The listener receives the resolved language, so a system request is reported as the
            // concrete language.
            if (iLangResult == TextToSpeech.LANG_MISSING_DATA
                    || iLangResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                // shutdown TTS, then release focus and ducking as after an error
                engine.shutdown();
                onError();

                // notify about locale problems
                fallbackListener.onLanguageUnavailable(lang, activity);
            } else {
                // play text
                Logger.debug("SpeechService", text);
                // The intro starts first and its length is passed on as silence, so speech follows
                // the intro.
                int introDuration = playIntro(introUri);
                // On failure the engine has already shut itself down, so only the intro, focus and
                // ducking are undone here.
                if (!engine.speak(text, introDuration)) {
                    // play failed
                    stopIntro();
                    audioManager.abandonAudioFocus(focusListener);
                    if (ducking) {
                        audioController.restoreVolume(AudioManager.STREAM_MUSIC);
                    }
                }
            }
        }
    }

    /**
     * Sets the volume for this speech service
     *
     * @param vol
     * @return true if volume could be set successful
     */
    public boolean setVolume(int vol) {
        boolean bResult = false;
        // Only 0 to 100 inclusive is accepted; other values leave the volume unchanged and return
        // false. It is used for ducking on the next speak.
        if (active && vol >= 0 && vol <= 100) {
            volume = vol;
            bResult = true;
        }
        return bResult;
    }

    /**
     * Sets the bluetooth status, default is off (false)
     *
     * @param ScoOn
     * @return true if the status has been set
     */
    public boolean setBluetoothScoOn(boolean ScoOn) {
        boolean bResult = false;
        if (active) {
            bluetoothScoOn = ScoOn;
            bResult = true;
        }
        return bResult;
    }

    /**
     * Get the language matching the device's default locale
     *
     * @return the default language, en_US if the service is not active
     */
    public Language getDefaultLanguage() {
        // When inactive the engine is not consulted and en_US is returned.
        return (active) ? engine.fromLocale(Locale.getDefault()) : Language.en_US;
    }

    /**
     * Called when the speech engine has ended speaking
     */
    @Override
    public void onDone() {
        Logger.debug("SpeechService", "on text-to-speech done");
        // Speaking has ended, so the intro player, audio focus and ducked volume are released in
        // that order.
        if (active) {
            stopIntro();
            audioManager.abandonAudioFocus(focusListener);
            if (ducking) {
                audioController.restoreVolume(AudioManager.STREAM_MUSIC);
            }
            Logger.info("SpeechService", "Speaking ended");
        }
    }

    @Override
    public void onError() {
        Logger.debug("SpeechService", "on text-to-speech error");
        // Same cleanup as onDone, so a failed utterance does not leave focus held or music
        // lowered.
        if (active) {
            stopIntro();
            audioManager.abandonAudioFocus(focusListener);
            if (ducking) {
                audioController.restoreVolume(AudioManager.STREAM_MUSIC);
            }
        }
    }

    @Override
    public void onStart() {
        Logger.info("SpeechService", "Speaking is started");
    }
}
