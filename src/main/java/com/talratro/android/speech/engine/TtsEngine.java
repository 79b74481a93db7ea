package com.talratro.android.speech.engine;

import android.content.Context;

import com.talratro.android.speech.Language;

import java.util.Locale;

/**
 * Defines a very simple interface to Text to Speech engines on Android devices
 */
public interface TtsEngine {

    /**
     * *
     * Sets Tts language to a Language & returns the result
     *
     * @return the result code of the TTS engine, -1 if not ready
     */
    public int setLanguage(Language lang);

    /**
     * returns the used Language
     *
     * @return a valid Language
     */
    public Language getLanguage();

    /**
     * returns the Language matching the given locale
     *
     * @return a valid Language
     */
    public Language fromLocale(Locale loc);

    /**
     * TextToSpeechEngine only allows create when the last value set here is 1 or -2.
     */
    public void setInitStatus(int state);

    /**
     * Checks if TTS engine is enforced by Android
     *
     * @return true if engine is enfored
     */
    public boolean hasEnforcedDefaults();

    /**
     * *
     * Creates a new TTS engine and add the given utterance listener
     *
     * @return true when creation suceeded, false otherwise
     */
    public boolean create(Context context, UtteranceCallback theCb);


    /**
     * *
     * Uses the TTS engine to speak the given text
     *
     * @return true, if the text has been queued for speaking, false otherwise
     */
    public boolean speak(String theText, int introDelay);


    /**
     * *
     * Cleanly shuts down the TTS engine
     *
     * @return true, if shutdown sucessful, false otherwise
     */
    public boolean shutdown();

    /**
     * Result of registering the progress listener; SpeechService only speaks when it equals
     * TextToSpeech.SUCCESS, and -1 means not initialized.
     */
    public int getListenerState();

}
