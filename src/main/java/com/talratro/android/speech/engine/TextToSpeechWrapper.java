/*
 * Drives one platform TextToSpeech engine through a fixed cycle. create builds the engine and
 * takes a wake lock, onInit registers the completion listener and calls onReady, speak queues a
 * silence and then the text, and onUtteranceCompleted calls onDone when the tagged text ends. The
 * ready and speaking flags gate the steps: most engine calls return a fallback unless ready is
 * set, and speak refuses while speaking is set. shutdown releases everything and resets both
 * flags; a failed speak or engine init calls it. It also maps between Locale and the Language enum
 * in both directions.
 */
package com.talratro.android.speech.engine;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import com.talratro.android.speech.Language;
import com.talratro.android.timer.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Wraps the platform TextToSpeech engine for one utterance at a time. setInitStatus must set the
 * init status to 1 or -2 before create will build an engine, and a partial wake lock is held from
 * create until the utterance completes or shutdown runs.
 */
public class TextToSpeechWrapper implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, TtsEngine {

    /**
     * Set in create and cleared with ready in shutdown; the methods here that use it check ready
     * first.
     */
    private TextToSpeech tts = null;
    /**
     * Holds the result of registering the completion listener in onInit; it is -1 before that and
     * after shutdown, and getListenerState exposes it.
     */
    private int listenerId = -1;
    /**
     * True from a successful create until shutdown.
     */
    private boolean ready = false;
    private UtteranceCallback callback = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * create refuses to build an engine until setInitStatus supplies one of the two codes isUsable
     * accepts.
     */
    private int initStatus = 0;
    private int speechRate = 50; //default rate
    private boolean active = false;
    /**
     * Set by speak and cleared when the tagged utterance completes or on shutdown. It blocks a
     * second speak, and a create that would replace the engine.
     */
    private boolean speaking = false;

    /**
     * Missing voice data counts as usable along with a pass; any other status blocks create.
     */
    private boolean isUsable() {
        return initStatus == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS
                || initStatus == TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA;
    }

    @Override
    public int setLanguage(Language target) {
        // Stays ERROR when no engine is ready; otherwise the engine's own result for the locale is
        // returned.
        int result = TextToSpeech.ERROR;

        if (ready) {
            Locale targetLocale = toLocale(target);
            result = tts.setLanguage(targetLocale);
        }
        return result;
    }

    @Override
    public Language fromLocale(Locale sourceLocale) {
        // Falls back to en_US for a null locale, an unlisted language, or a locale with no
        // three-letter language code.
        Language result = Language.en_US;

        if (sourceLocale != null) {
            String language, country = "";
            try {
                language = sourceLocale.getISO3Language();
            } catch (MissingResourceException e) {
                Logger.error("TextToSpeech", "getISO3Language " + e.toString());
                return result;
            }
            try {
                // A missing country code becomes empty, so only matches that ignore the country
                // can succeed. For example, eng with no country gives en_US.
                country = sourceLocale.getISO3Country();
            } catch (MissingResourceException e) {
                Logger.error("TextToSpeech", "getISO3Country " + e.toString());
                country = "";
            }
            // Country-specific cases come before the language-only case. So por with BRA gives
            // pt_BR, while por with any other country gives pt_PT. English has no language-only
            // case, so it ends at en_US.
            result =
                    language.compareTo("deu") == 0 ? Language.de_DE :
                            language.compareTo("eng") == 0 && country.compareTo("GBR") == 0 ? Language.en_GB :
                                    language.compareTo("eng") == 0 && country.compareTo("IND") == 0 ? Language.en_IN :
                                            language.compareTo("fra") == 0 ? Language.fr_FR :
                                                    language.compareTo("spa") == 0 && country.compareTo("USA") == 0 ? Language.es_US :
                                                            language.compareTo("spa") == 0 ? Language.es_ES :
                                                                    language.compareTo("ita") == 0 ? Language.it_IT :
                                                                            language.compareTo("ces") == 0 ? Language.cs_CZ :
                                                                                    language.compareTo("pol") == 0 ? Language.pl_PL :
                                                                                            language.compareTo("tur") == 0 ? Language.tr_TR :
                                                                                                    language.compareTo("por") == 0 && country.compareTo("BRA") == 0 ? Language.pt_BR :
                                                                                                            language.compareTo("por") == 0 ? Language.pt_PT :
                                                                                                                    language.compareTo("nld") == 0 ? Language.nl_NL :
                                                                                                                            language.compareTo("rus") == 0 ? Language.ru_RU :
                                                                                                                                    language.compareTo("zho") == 0 && country.compareTo("CHN") == 0 ? Language.zh_CN :
                                                                                                                                            language.compareTo("zho") == 0 ? Language.zh_ZH :
                                                                                                                                                    Language.en_US;
        }

        return result;
    }

    @Override
    public void setInitStatus(int status) {
        initStatus = status;
    }

    /**
     * Checks whether or not this TTS object will use the default settings and language
     * over what is specified by an application.
     *
     * @return true if defaults are enforced, false otherwise.
     */
    @Override
    public boolean hasEnforcedDefaults() {
        if (ready) {
            return tts.areDefaultsEnforced();
        }
        return false;
    }


    /**
     * Needs a usable init status and non-null context and callback. The callback is replaced before the
     * speaking check. So a refused call still redirects onReady and onDone of the running engine
     * to the new callback.
     */
    @Override
    public boolean create(Context context, UtteranceCallback callback) {
        boolean result = false;

        if (isUsable() && context != null && callback != null) {
            Logger.debug("TextToSpeech", "call: create");
            this.callback = callback;
            if (this.tts != null && speaking) {
                Logger.warn("TextToSpeech", "TTS is currently speaking");
            } else {
                // An engine left from an earlier create is shut down and its wake lock released.
                if (tts != null) shutdown();
                // onInit reports the engine's outcome and acts only when ready is true, so ready
                // is set below in the same call.
                tts = new TextToSpeech(context, this);
                if (tts != null) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // The partial lock keeps the CPU running so speech can continue with the
                    // screen off; onUtteranceCompleted or shutdown releases it.
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TextToSpeechWrapper");
                    wakeLock.acquire();
                    ready = true;
                    result = true;
                } else {
                    Logger.error("TextToSpeech", "TextToSpeech is null");
                }
            }
        } else {
            Logger.warn("TextToSpeech", "TTS could not be created");
        }

        return result;
    }

    @Override
    public boolean speak(String text, int silence) {
        boolean result = false;

        // Refused when no engine is ready or an utterance is in progress. speaking is set before
        // anything is queued, so a second call cannot overlap.
        if (ready && !speaking) {
            speaking = true;
            HashMap<String, String> startSpeaking = new HashMap<String, String>();
            // Both requests use the music stream. Only the text request carries the utterance id,
            // so completion is reported for the text and not for the silence.
            startSpeaking.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            HashMap<String, String> stopSpeaking = new HashMap<String, String>();
            stopSpeaking.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            stopSpeaking.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "EndOfSpeaking");
            //create a silence before the utterance
            tts.playSilence(silence, TextToSpeech.QUEUE_ADD, startSpeaking);
            //Speak the utterance
            if (TextToSpeech.SUCCESS == tts.speak(text, TextToSpeech.QUEUE_ADD, stopSpeaking)) {
                result = true;
            }
        }

        // Any refusal or failed queue shuts the engine down, including a call made while speaking,
        // which stops the current utterance.
        if (false == result) {
            shutdown();
        }

        return result;
    }


    @Override
    public Language getLanguage() {
        // Without a ready engine this reports en_US instead of an error.
        return ready ? fromLocale(tts.getLanguage()) : Language.en_US;
    }

    /**
     * Most values map to a locale with only a language, for example pt_PT to new Locale("pt").
     * en_US and any unlisted value become Locale.US.
     */
    public Locale toLocale(Language source) {
        Locale result =
                source == Language.de_DE ? new Locale("de") :
                        source == Language.en_GB ? Locale.UK :
                                source == Language.fr_FR ? new Locale("fr") :
                                        source == Language.es_ES ? new Locale("es") :
                                                source == Language.it_IT ? new Locale("it") :
                                                        source == Language.cs_CZ ? new Locale("cs") :
                                                                source == Language.pl_PL ? new Locale("pl") :
                                                                        source == Language.tr_TR ? new Locale("tr") :
                                                                                source == Language.pt_PT ? new Locale("pt") :
                                                                                        source == Language.nl_NL ? new Locale("nl") :
                                                                                                source == Language.ru_RU ? new Locale("ru") :
                                                                                                        source == Language.zh_CN ? Locale.SIMPLIFIED_CHINESE :
                                                                                                                source == Language.zh_ZH ? Locale.TRADITIONAL_CHINESE :
                                                                                                                        source == Language.en_IN ? new Locale("en", "IN") :
                                                                                                                                source == Language.es_US ? new Locale("es", "US") :
                                                                                                                                        source == Language.pt_BR ? new Locale("pt", "BR") : Locale.US;
        return result;
    }

    @Override
    public int getListenerState() {
        return listenerId;
    }

    /**
     * Shut down the tts object and release all possible resources.
     *
     * @return true if successful, false otherwise.
     */
    @Override
    public boolean shutdown() {
        boolean result = false;

        Logger.debug("TextToSpeech", "call: shutdown");
        // Only a ready engine is torn down. Otherwise this returns false and changes no state.
        if (ready) {
            // onUtteranceCompleted may already have released the lock, hence the isHeld check.
            if (wakeLock.isHeld()) wakeLock.release();

            // stop and shutdown are guarded separately, so a failure in one still lets the other
            // run and the fields still get reset.
            try {
                tts.stop();
            } catch (Exception e) {
                Logger.error("TextToSpeech", e.getMessage());
            }
            try {
                tts.shutdown();
            } catch (Exception e) {
                Logger.error("TextToSpeech", e.getMessage());
            }
            tts = null;
            speaking = false;
            ready = false;
            listenerId = -1;
            result = true;
            Logger.debug("TextToSpeech", "return true: shutdown");
        } else {
            Logger.warn("TextToSpeech", "TTS shutdown not needed");
        }

        return result;
    }

    /**
     * Listener that is called when TTS engine is initialized.
     */
    @Override
    public void onInit(int status) {
        // onReady is called on every path except a failed listener registration, so callers learn
        // that initialisation ended even when the engine is then shut down.
        if (ready) {
            if (status == TextToSpeech.SUCCESS) {
                listenerId = tts.setOnUtteranceCompletedListener(this);
                if (listenerId == TextToSpeech.ERROR) {
                    shutdown();
                } else {
                    callback.onReady();
                }
            } else {
                listenerId = -1;
                // onReady runs before shutdown, so the callback still runs while ready is true.
                callback.onReady();
                shutdown();
            }
        } else {
            listenerId = -1;
            callback.onReady();
            shutdown();
        }
    }

    /**
     * Listener that is called when TTS engine finishes.
     */
    @Override
    public void onUtteranceCompleted(String uttId) {
        Logger.debug("TextToSpeech", "call: onUtteranceCompleted");
        // Only the text request carries this id, so this branch runs once per successful speak.
        if (ready && uttId.equals("EndOfSpeaking")) {
            //short delay before notifying the callback
            try {
                // Blocks the calling thread for 300 ms before the lock is released and onDone is
                // called.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Released and cleared first, so the callback may start the next utterance.
            if (wakeLock.isHeld()) wakeLock.release();
            speaking = false;
            callback.onDone();
        }
        Logger.debug("TextToSpeech", "return: onUtteranceCompleted");
    }
}
